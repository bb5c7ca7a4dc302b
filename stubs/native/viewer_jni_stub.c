/*
 * STAND-IN, not the viewer: the native library viewer.android.jni that com.evrinex.nwviewer loads
 * (System.loadLibrary in NwView). It renders nothing. Each JNI function the Java side declares is
 * here and returns a neutral value: 0, false, NULL or an empty array, success (0) for load and
 * surface creation, OpenGL ES version 2, an empty camera ({}), an empty markup SVG and no selected pin (-1). Built by the Maven build
 * (pom.xml, phase generate-resources) into target/native/libviewer.android.jni.so.
 * It keeps a little state for what the Java side reads back: a loaded 3D design (not a 2D .f2d sheet) has topology, and
 * each stroke drawn with a markup tool adds an undo step (undo and clear take them away), reported as the viewer
 * reports a redline change (NwView.onRedlinesChanged).
 */
#include <jni.h>
#include <string.h>

static jboolean topology;
static jint tool;
static int undoSteps;

static void redlinesChanged(JNIEnv *env, jobject view) {
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, view), "onRedlinesChanged", "()V"));
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_Nw2DTools_nativeShowLayer(JNIEnv *env, jobject thiz, jint layerId, jboolean visible) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_Nw2DTools_nativeShowAllLayers(JNIEnv *env, jobject thiz, jboolean visible) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_Nw2DTools_nativeIsPaperVisible(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeSetTouchSlop(JNIEnv *env, jobject thiz, jint iTouchSlop) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeLongPress(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeDoubleTap(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeSingleTap(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeSingleTapConfirmed(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeTouchBegin(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeTouchMove(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwGestureBridge_nativeTouchEnd(JNIEnv *env, jobject thiz, jint pointersCount, jdoubleArray regArray) {
    /* the redline tools are 9 (pen) to 15 (text) */
    if (tool >= 9 && tool <= 15) {
        undoSteps++;
        redlinesChanged(env, (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz),
                "mGLView", "Lcom/evrinex/nwviewer/NwView;")));
    }
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwIsolateTool_nativeBeginIsolate(JNIEnv *env, jobject thiz, jint objectsCount, jlongArray objectsArr) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwIsolateTool_nativeEndIsolate(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeAddMarkupPin(JNIEnv *env, jobject thiz, jint pinId, jlongArray partIds, jint partCount, jfloatArray point) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeAddMarkupPinAtPoint(JNIEnv *env, jobject thiz, jint pinId, jfloatArray point) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeAddMarkupPinAtSelection(JNIEnv *env, jobject thiz, jint pinId) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeSelectMarkupPinById(JNIEnv *env, jobject thiz, jint pinId) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeClearMarkupPinSelection(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeGetSelectedPinId(JNIEnv *env, jobject thiz) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeRemoveMarkupPinById(JNIEnv *env, jobject thiz, jint pinId) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeRemoveAllPins(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeHidePin(JNIEnv *env, jobject thiz, jint pinId, jboolean hide) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupPinsTool_nativeHideAllPins(JNIEnv *env, jobject thiz, jboolean hide) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativePrepareMarkupShader(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeRestoreTouchHandling(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeSetTouchHandling(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeGetLinePattern(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeSetLinePattern(JNIEnv *env, jobject thiz, jint value) {
}

JNIEXPORT jdoubleArray JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeGetLineColor(JNIEnv *env, jobject thiz) {
    return (*env)->NewDoubleArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeSetColor(JNIEnv *env, jobject thiz, jdouble red, jdouble green, jdouble blue) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeGetLineThickness(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeSetLineThickness(JNIEnv *env, jobject thiz, jint value) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeCreateTextRedline(JNIEnv *env, jobject thiz, jstring text, jdouble ndcCenterX, jdouble ndcCenterY, jboolean fillIn) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeConvertMarkupsToSvg(JNIEnv *env, jobject thiz) {
    /* the stand-in draws no markups: their SVG is an empty drawing */
    return (*env)->NewStringUTF(env, "<svg xmlns=\"http://www.w3.org/2000/svg\"/>");
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeSaveMarkupsToSvgFile(JNIEnv *env, jobject thiz, jstring fullPath) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMarkupsTool_nativeClearMarkups(JNIEnv *env, jobject thiz) {
    undoSteps = 0;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeHasTopology(JNIEnv *env, jobject thiz) {
    return topology;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeHasModelViewportTransforms(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeClearMeasurement(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeSetAngularDisplayUnits(JNIEnv *env, jobject thiz, jint unit, jint format) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetAngularDisplayFormat(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetAngularDisplayUnit(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeSetDisplayUnits(JNIEnv *env, jobject thiz, jint unitCode, jint format) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetLinearDisplayFormat(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetFileLinearUnits(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetDisplayLinearUnit(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeGetDecimalPlacesPref(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwMeasureTool_nativeSetDecimalPlacesPref(JNIEnv *env, jobject thiz, jint decimalPlaces) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwSelectTool_nativeSelectObjects(JNIEnv *env, jobject thiz, jint objectsCount, jlongArray objectsArr) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwSelectTool_nativeZoomToSelectedItems(JNIEnv *env, jobject thiz, jdouble factor, jdouble duration) {
}

JNIEXPORT jlongArray JNICALL Java_com_evrinex_nwviewer_NwSelectTool_nativeGetSelectedNodes(JNIEnv *env, jobject thiz) {
    return (*env)->NewLongArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwSelectTool_nativeClearSelection(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jstring JNICALL Java_com_evrinex_nwviewer_NwView_nativeGetManifestJson(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeSurfaceCreated(JNIEnv *env, jobject thiz, jobject surface, jstring loadedAssetsDir, jstring MainFilesDir) {
    /* a new viewer: no tool, nothing to undo */
    tool = 0;
    undoSteps = 0;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeResume(JNIEnv *env, jobject thiz, jobject surface) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeLoad(JNIEnv *env, jobject thiz, jstring uri, jstring token, jdouble targetFPS) {
    /* a 2D sheet is an .f2d file */
    const char *path = (*env)->GetStringUTFChars(env, uri, NULL);
    size_t length = strlen(path);
    topology = length < 4 || strcmp(path + length - 4, ".f2d") != 0;
    (*env)->ReleaseStringUTFChars(env, uri, path);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeSuspend(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeRender(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeOnIdle(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeOnTimer(JNIEnv *env, jobject thiz, jint timerId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeApplyHomeView(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeRestoreFov(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeIsOutOfMemory(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSizeChanged(JNIEnv *env, jobject thiz, jint x, jint y) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeTerminate(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeStop(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetDisplayOptions(JNIEnv *env, jobject thiz, jboolean preserveUprightOrbit, jboolean highlightOrbit, jboolean walkthrough, jboolean keepGravity, jboolean darkBackground) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetOverlayScale(JNIEnv *env, jobject thiz, jfloat rate) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetHasGpuReservedMemory(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeClearOutOfMemory(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jstring JNICALL Java_com_evrinex_nwviewer_NwView_nativeGetNovaReadyCameraFromNavis(JNIEnv *env, jobject thiz) {
    /* an empty camera, not NULL: NwView.GetCurrentCamera waits while its result is null */
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetNavisCameraFromNova(JNIEnv *env, jobject thiz, jstring person_camera_json, jboolean orient_up_to_cam, jstring pivot_mode) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetPivotPoint(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jboolean create_redline) {
}

JNIEXPORT jobjectArray JNICALL Java_com_evrinex_nwviewer_NwView_nativeGetSavedViewNames(JNIEnv *env, jobject thiz) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetViewFromSavedViewIndex(JNIEnv *env, jobject thiz, jint ai) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetViewFromSavedViewName(JNIEnv *env, jobject thiz, jstring name) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeBeginHide(JNIEnv *env, jobject thiz, jint count, jlongArray dbIds) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeEndHide(JNIEnv *env, jobject thiz, jint count, jlongArray dbIds) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeIsHidden(JNIEnv *env, jobject thiz, jint count, jlongArray dbIds) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeResetAllHiddenItems(JNIEnv *env, jobject thiz) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeUndo(JNIEnv *env, jobject thiz) {
    if (undoSteps == 0) {
        return JNI_FALSE;
    }
    undoSteps--;
    redlinesChanged(env, thiz);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeHasUndo(JNIEnv *env, jobject thiz) {
    return undoSteps > 0;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeRedo(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwView_nativeHasRedo(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_evrinex_nwviewer_NwView_nativeNextUndo(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_evrinex_nwviewer_NwView_nativeNextRedo(JNIEnv *env, jobject thiz) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeClearUndo(JNIEnv *env, jobject thiz) {
    undoSteps = 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwView_nativeSetTool(JNIEnv *env, jobject thiz, jint m_tool) {
    tool = m_tool;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeGetTool(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwView_nativeGetOpenGlVersion(JNIEnv *env, jobject thiz) {
    return 2;
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeGetViewcubeSize(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeSetViewcubeSize(JNIEnv *env, jobject thiz, jint size) {
}

JNIEXPORT jint JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeGetViewcubeTextSize(JNIEnv *env, jobject thiz) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeSetViewcubeTextSize(JNIEnv *env, jobject thiz, jint size) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeShowViewcube(JNIEnv *env, jobject thiz, jboolean visible) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwViewcubeTool_nativeSetViewOption(JNIEnv *env, jobject thiz, jint viewOption, jboolean animate, jboolean fitToView) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwViewerError_nativeInitializeBreakpad(JNIEnv *env, jclass clazz, jstring dumpDir) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwWalkTool_nativeEnableWalkTool(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwWalkTool_nativeDisableWalkTool(JNIEnv *env, jobject thiz, jboolean restoreCamera) {
}

JNIEXPORT jboolean JNICALL Java_com_evrinex_nwviewer_NwWalkTool_nativeIsWalkToolEnabled(JNIEnv *env, jobject thiz) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwWalkTool_nativeSetGravity(JNIEnv *env, jobject thiz, jboolean enabled) {
}

JNIEXPORT void JNICALL Java_com_evrinex_nwviewer_NwWalkTool_nativeSetWalkToolSizeAndPosition(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat size) {
}
