/*
 * STAND-IN, not the library: libcrystax, the C runtime the viewer's native library was built
 * against, which LmvFragment loads (System.loadLibrary("crystax")) before viewer.android.jni.
 * The stand-in viewer (viewer_jni_stub.c) needs no runtime of its own, so this one is empty.
 * Built by the Maven build (pom.xml, phase generate-resources) into target/native/libcrystax.so.
 */
typedef int crystax_stub_unused;
