/*
 * Gives each file category three drawables: one for grid view, one for list view, and one for the
 * type or info-panel icon. Each drawable is wrapped in an IconResource that carries the constant's
 * previewable flag. Callers choose one of the three by passing a FileTypeIcons constant to
 * getIcon. Constants built with the three-argument constructor are previewable. DWG, ARCHIVE and
 * OTHERS pass false, so all three of their icons report not previewable.
 */
package com.evrinex.a360.utils;

import com.evrinex.a360.R;

/**
 * File type enum.
 *
 */
public enum FileType {
	IMAGES(R.drawable.data_grid_filetype_images,
			R.drawable.data_list_filetype_images,
			R.drawable.data_filetype_icon_images),
	VIDEO(R.drawable.data_grid_filetype_video,
			R.drawable.data_list_filetype_video,
			R.drawable.data_filetype_icon_video),
	AUDIO(R.drawable.data_grid_filetype_audio,
			R.drawable.data_list_filetype_audio,
			R.drawable.data_filetype_icon_audio),
	DOCS(R.drawable.data_grid_filetype_docs,
			R.drawable.data_list_filetype_docs,
			R.drawable.data_filetype_icon_docs),
	PRES(R.drawable.data_grid_filetype_pres,
			R.drawable.data_list_filetype_pres,
			R.drawable.data_filetype_icon_pres),
	SPREADSHEETS(R.drawable.data_grid_filetype_spreadsheets,
			R.drawable.data_list_filetype_spreadsheets,
			R.drawable.data_filetype_icon_spreadsheets),
	PDF(R.drawable.data_grid_filetype_pdf,
			R.drawable.data_list_filetype_pdf,
			R.drawable.data_filetype_icon_pdf),
	AUTOCAD(R.drawable.data_grid_filetype_autocad,
			R.drawable.data_list_filetype_autocad,
			R.drawable.data_filetype_icon_autocad),
	/**
	 * DWG is the first constant that passes false, so its grid, list and type icons all carry
	 * previewable false.
	 */
	DWG(R.drawable.data_grid_filetype_dwg,
			R.drawable.data_list_filetype_dwg,
			R.drawable.data_filetype_icon_dwg, false),
	REVIT(R.drawable.data_grid_filetype_revit,
			R.drawable.data_list_filetype_revit,
			R.drawable.data_filetype_icon_revit),
	FORCEEFFECT(R.drawable.data_grid_filetype_forceeffect,
			R.drawable.data_list_filetype_forceeffect,
			R.drawable.data_filetype_icon_forceeffect),
	DWF(R.drawable.data_grid_filetype_dwf,
			R.drawable.data_list_filetype_dwf,
			R.drawable.data_filetype_icon_dwf),
	SIM360(R.drawable.data_grid_filetype_sim360,
			R.drawable.data_list_filetype_sim360,
			R.drawable.data_filetype_icon_sim360),
	SOLIDWORKSASM(R.drawable.data_grid_filetype_solideworksasm,
			R.drawable.data_list_filetype_solideworksasm,
			R.drawable.data_filetype_icon_solidworksasm),
	SOLIDWORKSPRT(R.drawable.data_grid_filetype_solideworksprt,
			R.drawable.data_list_filetype_solideworksprt,
			R.drawable.data_filetype_icon_solidworksprt),
	GENERAL(R.drawable.data_grid_filetype_general,
			R.drawable.data_list_filetype_general,
			R.drawable.data_filetype_icon_general),
	RECAP(R.drawable.data_grid_filetype_recap,
			R.drawable.data_list_filetype_recap,
			R.drawable.data_filetype_icon_recap),
	THREEDS(R.drawable.data_grid_filetype_3ds,
			R.drawable.data_list_filetype_3ds,
			R.drawable.data_filetype_icon_3ds),
	FUSION3D(R.drawable.data_grid_filetype_fusion3d,
			R.drawable.data_list_filetype_fusion3d,
			R.drawable.data_filetype_icon_fusion3d),
	/**
	 * FUSION2D, FUSION2T and FUSION have their own grid and list drawables but share
	 * data_filetype_icon_fusion as their type icon.
	 */
	FUSION2D(R.drawable.data_grid_filetype_fusion2d,
			R.drawable.data_list_filetype_fusion2d,
			R.drawable.data_filetype_icon_fusion),
	FUSION2T(R.drawable.data_grid_filetype_fusion2t,
			R.drawable.data_list_filetype_fusion2t,
			R.drawable.data_filetype_icon_fusion),
	FUSION(R.drawable.data_grid_filetype_fusion,
			R.drawable.data_list_filetype_fusion,
			R.drawable.data_filetype_icon_fusion),
	INVENTOR(R.drawable.data_grid_filetype_inventor,
			R.drawable.data_list_filetype_inventor,
			R.drawable.data_filetype_icon_inventor),
	NAVISWORKS(R.drawable.data_grid_filetype_navisworks,
			R.drawable.data_list_filetype_navisworks,
			R.drawable.data_filetype_icon_navisworks),
	EXTERNAL3D(R.drawable.data_grid_filetype_external3d,
			R.drawable.data_list_filetype_external3d,
			R.drawable.data_filetype_icon_external3d),
	EXTERNAL2D(R.drawable.data_grid_filetype_external2d,
			R.drawable.data_list_filetype_external2d,
			R.drawable.data_filetype_icon_external2d),
	ARCHIVE(R.drawable.data_grid_filetype_archive,
			R.drawable.data_list_filetype_archive,
			R.drawable.data_filetype_icon_archive, false),
	/**
	 * OTHERS takes its third icon from data_info_filetype_others and, like DWG and ARCHIVE, is not
	 * previewable.
	 */
	OTHERS(R.drawable.data_grid_filetype_others,
			R.drawable.data_list_filetype_others,
			R.drawable.data_info_filetype_others, false);

	/**
	 * Each constant builds three separate IconResource objects once. Their fields are public and
	 * mutable, and each enum constant exists only once, so a change made through an object that
	 * getIcon returns stays visible to every later caller.
	 */
	private final IconResource gridIcon;
	private final IconResource listIcon;
	private final IconResource typeIcon;

	/**
	 * Delegates with true, which makes every constant declared without a fourth argument
	 * previewable.
	 */
	private FileType(int grid, int list, int info) {
		this(grid, list, info, true);
	}

	/**
	 * The same flag is copied into all three IconResources, so one constant's icons can never
	 * disagree on previewable.
	 */
	private FileType(int grid, int list, int info, boolean filetypePreviewable) {
		gridIcon = new IconResource(grid, filetypePreviewable);
		listIcon = new IconResource(list, filetypePreviewable);
		typeIcon = new IconResource(info, filetypePreviewable);
	}

	/**
	 * iconType is one of FileTypeIcons: GENERIC gives the list icon, INFO_PANEL the type icon,
	 * and anything else the grid icon.
	 */
	public final IconResource getIcon(final int iconType) {
		IconResource iRes;
		// Any value that is neither GENERIC nor INFO_PANEL falls to the default and gets the grid
		// icon instead of failing. A negative number is one such value.
		switch (iconType) {
			case FileTypeIcons.GENERIC:
				iRes = listIcon;
				break;
			case FileTypeIcons.INFO_PANEL:
				iRes = typeIcon;
				break;
			default:
				iRes = gridIcon;
				break;
		}
		return iRes;
	}
}
