/*
 * Stand-in for the cloud service (test code, not part of the app): its "translation" of a model
 * file into what the app's viewer side reads. From the file's own bytes it derives one sheet (2D
 * for dwg/dxf, 3D otherwise; nwd/nwc as the native format that is downloaded whole), a parts tree
 * (zip entries, OBJ objects/groups or ASCII-STL solids under a root part named after the file),
 * the 2D layers (DXF LAYER table entries, else layer "0"), and writes them in the formats the app
 * parses: an SVF zip holding manifest.json, gzip'd property-database arrays (objects_attrs/vals/
 * offs/avs/ids.json), metadata.json.gz and a nodes string. A drawing's paper-space layouts (DXF
 * LAYOUT objects) are 2D sheets of their own beside its model space. A Fusion 360 design (f3d) also gets
 * an animation sheet, whose player page steps through its parts; an OBJ's material libraries,
 * which are never uploaded with it, come back as translation warnings.
 */
package com.evrinex.stubs.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Derivatives {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    static final Set<String> MODELS = new LinkedHashSet<>(Arrays.asList(
            "dwg", "dxf", "rvt", "f3d", "ipt", "iam", "stp", "step", "stl", "obj", "fbx", "sldprt",
            "sldasm", "3ds", "skp", "igs", "iges", "nwd", "nwc"));
    /** The property-database assets the app asks the SVF manifest for. */
    static final String[] PROPERTY_ASSETS = {"objects_attrs.json", "objects_vals.json", "objects_offs.json",
            "objects_avs.json", "objects_ids.json"};

    private Derivatives() {
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static boolean isModel(String name) {
        return MODELS.contains(extension(name));
    }

    static boolean is2D(String name) {
        String e = extension(name);
        return e.equals("dwg") || e.equals("dxf");
    }

    /** Native sheets (format 0) are downloaded whole and opened on the device. */
    static boolean isNative(String name) {
        String e = extension(name);
        return e.equals("nwd") || e.equals("nwc");
    }

    static String translatedFormat(String name) {
        return isNative(name) ? "fysc" : "lmv";
    }

    static String mimeType(String name) {
        switch (extension(name)) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "mp4": case "3gp": return "application/video";
            case "txt": return "text/plain";
            case "svg": return "image/svg+xml";
            case "zip": return "application/zip";
            default: return isModel(name) ? "application/vnd." + extension(name) : "application/octet-stream";
        }
    }

    static String title(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The page that plays a design's animation; a web view loads it without headers. */
    static final String ANIMATION = "animation.html";

    static boolean hasAnimation(String name) {
        return extension(name).equals("f3d");
    }

    /** Translation warnings: each material library an OBJ names is missing beside it. */
    static List<String> warnings(String name, byte[] bytes) {
        List<String> warnings = new ArrayList<>();
        for (String line : extension(name).equals("obj") ? new String(bytes, StandardCharsets.UTF_8).split("\\r?\\n") : new String[0]) {
            if (line.trim().startsWith("mtllib ")) {
                warnings.add("Material library " + line.trim().substring(7).trim() + " was not found");
            }
        }
        return warnings;
    }

    /** Name of the sheet's main asset, the last segment of its download URL. */
    static String sheetAsset(String name) {
        return isNative(name) ? "model." + extension(name) : is2D(name) ? "primary.f2d" : "model.svf";
    }

    // ---- parts --------------------------------------------------------------------------------

    /** A part: its name and, for the property database, its external id and parent index. */
    static final class Part {
        final String name, externalId;
        final int parent;
        final List<Integer> children = new ArrayList<>();

        Part(String name, String externalId, int parent) {
            this.name = name;
            this.externalId = externalId;
            this.parent = parent;
        }
    }

    /** Part 0 is the root, named after the file; the others come from the file's content. */
    static List<Part> parts(String fileName, byte[] bytes) {
        List<Part> parts = new ArrayList<>();
        parts.add(new Part(title(fileName), "root", -1));
        if (is2D(fileName)) {
            for (String layer : layers(bytes)) {
                add(parts, 0, "Layer " + layer, "layer:" + layer);
            }
            return parts;
        }
        List<String> zipEntries = zipEntries(bytes);
        if (zipEntries != null) {
            Map<String, Integer> folders = new LinkedHashMap<>();
            for (String entry : zipEntries) {
                String[] segments = entry.split("/");
                int parent = 0;
                String path = "";
                for (int s = 0; s < segments.length; s++) {
                    if (segments[s].isEmpty()) {
                        continue;
                    }
                    path = path + "/" + segments[s];
                    Integer known = folders.get(path);
                    if (known == null) {
                        known = add(parts, parent, segments[s], path.substring(1));
                        folders.put(path, known);
                    }
                    parent = known;
                }
            }
            return parts;
        }
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\\r?\\n")) {
            String t = line.trim();
            if (t.startsWith("o ") || t.startsWith("g ") || t.startsWith("solid ")) {
                String name = t.substring(t.indexOf(' ') + 1).trim();
                if (!name.isEmpty()) {
                    add(parts, 0, name, "part:" + parts.size());
                }
            }
        }
        return parts;
    }

    private static int add(List<Part> parts, int parent, String name, String externalId) {
        parts.add(new Part(name, externalId, parent));
        int index = parts.size() - 1;
        parts.get(parent).children.add(index);
        return index;
    }

    private static List<String> zipEntries(byte[] bytes) {
        if (bytes.length < 4 || bytes[0] != 'P' || bytes[1] != 'K') {
            return null;
        }
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        } catch (IOException e) {
            return null;
        }
        return names;
    }

    /** DXF: the names of the LAYER table entries (group code 2); anything else has layer "0". */
    static List<String> layers(byte[] bytes) {
        Set<String> layers = new LinkedHashSet<>();
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\\r?\\n");
        boolean inLayer = false;
        for (int i = 0; i + 1 < lines.length; i += 2) {
            String code = lines[i].trim();
            String value = lines[i + 1].trim();
            if (code.equals("0")) {
                inLayer = value.equals("LAYER");
            } else if (inLayer && code.equals("2")) {
                layers.add(value);
                inLayer = false;
            }
        }
        if (layers.isEmpty()) {
            layers.add("0");
        }
        return new ArrayList<>(layers);
    }

    /** DXF: the names of the paper-space layouts (LAYOUT objects; the model space is the drawing itself). */
    static List<String> layouts(byte[] bytes) {
        List<String> layouts = new ArrayList<>();
        String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\\r?\\n");
        boolean inLayout = false;
        for (int i = 0; i + 1 < lines.length; i += 2) {
            String code = lines[i].trim();
            String value = lines[i + 1].trim();
            if (code.equals("0")) {
                inLayout = false;
            } else if (code.equals("100")) {
                inLayout = value.equals("AcDbLayout");
            } else if (inLayout && code.equals("1")) {
                if (!value.equalsIgnoreCase("Model")) {
                    layouts.add(value);
                }
                inLayout = false;
            }
        }
        return layouts;
    }

    // ---- assets ---------------------------------------------------------------------------------

    /**
     * The bytes of one derivative asset of a file, or null when there is no such asset. The asset
     * names are those a sheet URL and its manifest point at.
     */
    static byte[] asset(String fileName, byte[] bytes, String sheetGuid, String asset) throws IOException {
        List<Part> parts = parts(fileName, bytes);
        if (asset.equals(sheetAsset(fileName))) {
            return isNative(fileName) ? bytes : svfZip();
        }
        switch (asset) {
            case ANIMATION: {
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>").append(title(fileName))
                        .append("</title></head><body><ol>");
                for (Part p : parts.subList(1, parts.size())) {
                    page.append("<li>").append(p.name).append("</li>");
                }
                return page.append("</ol></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            }
            case "objects_attrs.json.gz":
                return gzip(json(Arrays.asList(
                        Arrays.asList(),
                        Arrays.asList("name", "__name__", 20, "", "", "Name"),
                        Arrays.asList("child", "__child__", 11, "", "", "Child"),
                        Arrays.asList("parent", "__parent__", 11, "", "", "Parent"),
                        Arrays.asList("Source", "Item", 20, "", "", "Source"))));
            case "objects_vals.json.gz":
            case "objects_offs.json.gz":
            case "objects_avs.json.gz":
                return gzip(json(propertyArrays(parts).get(asset.substring(0, asset.length() - 3))));
            case "objects_ids.json.gz": {
                List<String> ids = new ArrayList<>();
                for (Part p : parts) {
                    ids.add(p.externalId);
                }
                return gzip(json(ids));
            }
            case "metadata.json.gz": {
                Map<String, Object> layers = new LinkedHashMap<>();
                List<String> names = layers(bytes);
                for (int i = 0; i < names.size(); i++) {
                    Map<String, Object> layer = new LinkedHashMap<>();
                    layer.put("name", names.get(i));
                    layers.put(String.valueOf(i + 1), layer);
                }
                Map<String, Object> meta = new LinkedHashMap<>();
                meta.put("layers", layers);
                meta.put("sheet_id", sheetGuid);
                return gzip(json(meta));
            }
            default:
                return null;
        }
    }

    /** objects_vals / objects_offs / objects_avs for the parts: name, parent, children, source. */
    private static Map<String, List<Object>> propertyArrays(List<Part> parts) {
        List<Object> vals = new ArrayList<>();
        List<Object> offs = new ArrayList<>();
        List<Object> avs = new ArrayList<>();
        Map<Object, Integer> valueIndex = new LinkedHashMap<>();
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            offs.add(avs.size() / 2);
            pair(avs, vals, valueIndex, 1, p.name);
            if (p.parent >= 0) {
                pair(avs, vals, valueIndex, 3, p.parent);
            }
            for (Integer child : p.children) {
                pair(avs, vals, valueIndex, 2, child);
            }
            pair(avs, vals, valueIndex, 4, p.externalId);
        }
        Map<String, List<Object>> arrays = new LinkedHashMap<>();
        arrays.put("objects_vals.json", vals);
        arrays.put("objects_offs.json", offs);
        arrays.put("objects_avs.json", avs);
        return arrays;
    }

    private static void pair(List<Object> avs, List<Object> vals, Map<Object, Integer> index, int attribute, Object value) {
        Integer at = index.get(value);
        if (at == null) {
            at = vals.size();
            vals.add(value);
            index.put(value, at);
        }
        avs.add(attribute);
        avs.add(at);
    }

    /** The SVF archive: a zip whose manifest.json maps each asset name to its file beside it. */
    private static byte[] svfZip() throws IOException {
        List<Map<String, String>> items = new ArrayList<>();
        for (String name : PROPERTY_ASSETS) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("key", name);
            item.put("value", name + ".gz");
            items.add(item);
        }
        Map<String, Object> manifest = new LinkedHashMap<>();
        manifest.put("items", items);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(json(manifest));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** The nodes string of a 3D sheet: the parts tree as JSON text. */
    static String nodes(String fileName, byte[] bytes) throws IOException {
        List<Object> nodes = new ArrayList<>();
        List<Part> parts = parts(fileName, bytes);
        for (int i = 0; i < parts.size(); i++) {
            Part p = parts.get(i);
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", i);
            node.put("name", p.name);
            node.put("parent", p.parent);
            node.put("children", p.children);
            nodes.add(node);
        }
        return new String(json(nodes), StandardCharsets.UTF_8);
    }

    private static byte[] json(Object value) throws IOException {
        return MAPPER.writeValueAsBytes(value);
    }

    private static byte[] gzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(bytes);
        }
        return out.toByteArray();
    }
}
