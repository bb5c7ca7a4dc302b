/*
 * Maps file extensions to icons, short display aliases and text sizes, and checks extensions
 * against a list saved in preferences. Two static maps are built lazily on first use: the
 * extension-to-FileType table in getFileIcon, filled through registerExtensions, and the alias
 * table in getExtensionAlias. Map lookups lowercase the extension, so callers may pass any case.
 * isInStoredList uses neither map and reads a JSON string list from the application preferences on
 * each call.
 */
package com.evrinex.a360.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.evrinex.a360.A360Application;
import com.evrinex.a360.R;
import com.evrinex.helpers.util.AppUtils;
import com.evrinex.sdk.controller.FileTypeHelper;
import com.evrinex.sdk.model.entities.StorageEntity.EntitySource;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class FileTypeRegistry {

    /**
     * Null until the first getFileIcon call; keys are lowercase extensions.
     */
    private static HashMap<String, FileType> extensionTypes;

    /**
     * Null until the first getExtensionAlias call; keys are lowercase.
     */
    private static HashMap<String, String> extensionAliases;

    /**
     * iconSizeType is passed through unchanged to FileType.getIcon, which picks the icon for that
     * size.
     */
    public static IconResource getFileIcon(String extension, int iconSizeType, EntitySource entitySource) {
        if (extensionTypes == null) {
            extensionTypes = new HashMap<String, FileType>();
            // Registration order matters because a later call overwrites an earlier key. MP3 and
            // WAV appear under VIDEO, but the AUDIO call below re-registers mp3 and wav, so both
            // end up as AUDIO.
            registerExtensions(FileType.IMAGES, "WEBP", "IMAGE", "art", "bmp", "dib", "exif", "gif", "ief", "jfif",
                    "jpe", "jpeg", "jpg", "mac", "n", "pbm", "pct", "pgm", "pic", "pict", "png", "pnm", "ppm", "psd",
                    "qti", "qtif", "raw", "rgb", "svg", "svgz", "tif", "tiff", "wbmp", "xbm", "xpm", "xwd");
            registerExtensions(FileType.VIDEO, "AVI", "MOV", "MPEG", "MPG", "WMV", "MP3", "WAV", "MP4", "VIDEO", "3g2",
                    "3gp", "asx", "avx", "divx", "dv", "dvi", "f4v", "flc", "fli", "flv", "mov", "movie", "mp4", "mpe",
                    "mpeg", "mpg", "mpv2", "ogg", "qt", "rm", "webm");
            registerExtensions(FileType.AUDIO, "aac", "abs", "aif", "aifc", "aiff", "asf", "au", "kar", "m3u", "mid",
                    "midi", "mp1", "mp2", "mp3", "mpa", "mpega", "pls", "ra", "smf", "snd", "ulw", "wav");
            registerExtensions(FileType.DOCS, "DOC", "DOCX", "DOCM", "TXT", "RTF", "dot", "dotm", "dotx", "odt", "props",
                    "sql", "sxw", "tika", "wps", "PAGES");
            registerExtensions(FileType.SPREADSHEETS, "XLS", "XLSX", "XLSM", "CSV", "numbers", "ods", "prn", "slk",
                    "sxc", "xla", "xlam", "xll", "xls", "xlsb", "xlsm", "xlsx", "xlt", "xltm", "xltx", "xlw");
            registerExtensions(FileType.EXTERNAL3D, "3DM", "CATPART", "CATPRODUCT", "CGR", "dae", "dlv3", "EXP", "FBX",
                    "G", "gbxml", "IFC", "instructionx", "lll", "INSTRUCTION", "JT", "MODEL", "OBJ", "SAB", "NEU",
                    "SESSION", "SKP", "STE", "STEP", "STP", "STL", "STLA", "STLB", "VTFX", "WIRE", "X_B", "X_T", "XPR",
                    "XAS", "SAT");
            registerExtensions(FileType.EXTERNAL2D, "IGS", "IGES", "IGE");
            registerExtensions(FileType.PRES, "PPT", "PPTX", "odp", "pot", "potm", "potx", "ppa", "pps", "ppsm", "ppsx",
                    "sxi", "pptm", "KEY");
            registerExtensions(FileType.PDF, "PDF", "ps");
            registerExtensions(FileType.AUTOCAD, "DWT", "dxf");
            registerExtensions(FileType.DWG, "dwg");
            registerExtensions(FileType.REVIT, "rvt", "rvtx");
            registerExtensions(FileType.FORCEEFFECT, "afe", "afef", "afem");
            registerExtensions(FileType.DWF, "dwf", "dwfx");
            registerExtensions(FileType.SIM360, "simulation360", "SIM", "sim360");
            registerExtensions(FileType.SOLIDWORKSASM, "SLDASM", "asm");
            registerExtensions(FileType.SOLIDWORKSPRT, "SLDPRT", "PRT");
            registerExtensions(FileType.GENERAL, "smb", "SMT", "lagoa");
            registerExtensions(FileType.RECAP, "RCP");
            registerExtensions(FileType.THREEDS, "3DS");
            registerExtensions(FileType.FUSION3D, "f3d");
            registerExtensions(FileType.FUSION2D, "f2d");
            registerExtensions(FileType.FUSION2T, "f2t");
            registerExtensions(FileType.FUSION, "cam360", "fdoc360", "fusion360", "pub360", "f3z");
            registerExtensions(FileType.INVENTOR, "ipj", "IAM", "IDW", "IPT");
            registerExtensions(FileType.NAVISWORKS, "nwc", "NWD");
            registerExtensions(FileType.ARCHIVE, "bz", "gz", "iso", "jar", "rar", "tar", "tgz", "zip");
        }

        FileType type = null;
        // TextUtils.isEmpty treats null as empty, so a null or empty extension gets the Fusion
        // icon from a Fusion source and falls through to OTHERS from any other source.
        if (!TextUtils.isEmpty(extension)) {
            // Use type registry
            if (extension != null) {
                type = extensionTypes.get(extension.toLowerCase());
            }
        } else if (EntitySource.Fusion.equals(entitySource)) {
            // Fusion hubs, if there is no extension, assume fusion icon
            type = FileType.FUSION;
        }

        // Unregistered extensions, e.g. "xyz", also end here and get the OTHERS icon.
        if (type == null) {
            type = FileType.OTHERS;
        }

        return type.getIcon(iconSizeType);
    }

    public static String getExtensionAlias(String extension) {
        if (extensionAliases == null) {
            // Some aliases are shared, e.g. sim360 and simulation360 both give sim, and catpart
            // and catproduct both give cat.
            extensionAliases = new HashMap<String, String>() {
                {
                    put("cam360", "cam");
                    put("fdoc360", "fdoc");
                    put("fusion360", "f360");
                    put("pub360", "pub");
                    put("sim360", "sim");
                    put("simulation360", "sim");
                    put("lagoa", "lag");
                    put("sldasm", "asm");
                    put("sldprt", "prt");
                    put("catpart", "cat");
                    put("catproduct", "cat");
                    put("gbxml", "gbx");
                    put("instruction", "inst");
                    put("instructionx", "inst");
                    put("model", "mod");
                    put("session", "sess");
                    put("pages", "page");
                    put("numbers", "num");
                    put("movie", "mov");
                    put("mpega", "mpg");
                    put("mhtml", "mht");
                    put("onetoc2", "one");
                }
            };
        }

        // extension must be non-null. Lookup ignores case, but an unmatched extension is returned
        // in its original case, e.g. "SLDPRT" gives "prt" while "DWG" stays "DWG".
        String alias = extensionAliases.get(extension.toLowerCase());
        return (alias == null) ? extension : alias;
    }

    public static void setExtensionTextSize(Resources resources, boolean itemUsesGrid, String extension, TextView extensionView) {
        // Grid and list cells use separate base sizes; getDimension returns pixels, which is why
        // COMPLEX_UNIT_PX is used when setting the size.
        final float defaultSize = resources.getDimension(itemUsesGrid
                ? R.dimen.component_storage_file_cell_grid_filetype_ext_size
                : R.dimen.component_storage_file_cell_list_filetype_ext_size);

        // Extensions longer than four characters shrink in proportion to their length. With a
        // default of 20px, "sldprt" (6 characters) gets 20 / 6 * 4 ≈ 13.3px. extension must be
        // non-null.
        if (extension.length() > 4) {
            extensionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (defaultSize / extension.length()) * 4);
        } else {
            extensionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSize);
        }
    }

    private static void registerExtensions(FileType type, String... extensions) {
        for (String ext : extensions) {
            // Lowercasing here matches the lowercased lookup in getFileIcon; a duplicate extension
            // keeps the type registered last.
            extensionTypes.put(ext.toLowerCase(), type);
        }
    }

    /**
     * True only when the file's extension is non-empty and appears, ignoring case, in the JSON
     * list stored under prefsKey. A parse error, or a missing list (NullPointerException, or
     * IllegalArgumentException from this Jackson), is caught and yields false.
     */
    public static boolean isInStoredList(String fileName, String fileMimeType, Context context, int prefsKey) {
        String extension = FileTypeHelper.getFileExtension(fileName, fileMimeType);
        boolean inPrefsList = false;
        // The application context must be an A360Application; this cast is outside the try, so any
        // other type throws ClassCastException.
        A360Application application = (A360Application) context.getApplicationContext();

        if (!TextUtils.isEmpty(extension) && (application != null)) {
            try {
                String jsonListLabels = application.getPreferences().getString(prefsKey, null);
                List<String> extensionList = AppUtils.fromJsonList(jsonListLabels, String.class);
                // Stops at the first case-insensitive match; an empty stored list yields false.
                for (String item : extensionList) {
                    if (item.equalsIgnoreCase(extension)) {
                        inPrefsList = true;
                        break;
                    }
                }
            } catch (IOException | NullPointerException | IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        return inPrefsList;
    }
}
