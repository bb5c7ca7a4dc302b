/*
 * Builds and shows a popup menu anchored on the view holder's menuStub when a comment's menu view
 * is clicked. A Delete item is added only when the entity's canDelete() holds. Clicking that item
 * goes to DeleteMenuItemListener, which keeps this listener as its parent to reach the adapter and
 * entity.
 */
package com.evrinex.a360.ui.fragments.viewercomments;

import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.evrinex.sdk.model.entities.file_comments.FileCommentEntity;

final class CommentMenuClickListener implements View.OnClickListener {
		final CommentListAdapter adapter;

		final CommentViewHolder viewHolder;

		final FileCommentEntity entity;

		/**
		 * Ctor.
		 * @param adapter adapter.
		 * @param viewHolder view.
		 * @param entity comment.
		 */
		CommentMenuClickListener(
				final CommentListAdapter adapter,
				final CommentViewHolder viewHolder,
				final FileCommentEntity entity) {
			this.adapter = adapter;
			this.viewHolder = viewHolder;
			this.entity = entity;
		}

		@Override
		public final void onClick(final View view) {
			PopupMenu popup = new PopupMenu(
					adapter.context, viewHolder.menuStub);
			if (entity.canDelete()) {
				popup.getMenu().add(
						0,
						0,
						0,
						adapter.context
								.getResources()
								.getString(
										CommentAction.Delete.deleteLabelRes));
				// findItem(0) finds the item just added with item id 0; when canDelete() is false,
				// the popup is shown with no items.
				popup.getMenu()
						.findItem(0)
						.setOnMenuItemClickListener(
								new DeleteMenuItemListener(
										this));
			}
			popup.show();
		}
	}
