/*
 * Feeds a RecyclerView from a flat list of parts that represents a tree. Expanding a part inserts
 * its children right after it, and collapsing removes every descendant row recursively. Tapping a
 * row does one of three things: it clears the selection, resets everything when the part's id is
 * among the state's hidden-part ids, or makes that part the only isolated one and reports it. Rows
 * are styled from each part's isSelected, isIsolated and isChildOfIsolated flags and from the
 * visibility controller. The caller's parts list is edited in place, and isolatedParts can be null
 * after clearIsolatedParts until a tap rebuilds it.
 */
package com.evrinex.a360.ui.activities.viewer;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrinex.a360.R;
import com.evrinex.a360.ui.activities.viewer.state.ViewerState;
import com.evrinex.lmv.model.LmvPartEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class PartTreeAdapter extends RecyclerView.Adapter {
   /**
    * Parts whose subtrees carry isolation flags. clearIsolatedParts sets this to null, and every
    * reader here checks for that.
    */
   public ArrayList<LmvPartEntity> isolatedParts;
   /**
    * This class only ever sets this to null, in clearSelection.
    */
   public LmvPartEntity selectedPart;
   /**
    * Visible rows in display order. The list passed to the constructor is the one that expand and
    * collapse edit directly.
    */
   public ArrayList<LmvPartEntity> parts;
   /**
    * Called with a part just before its children are read for expansion.
    */
   public PartsProvider partExpander;
   PartSelectionListener selectionListener;
   final PartVisibilityController visibilityController;
   final EntityClickListener clickListener;
   /**
    * Supplies the hidden-part ids that containsId searches; it may be null, in which case no id
    * matches.
    */
   private final ViewerState<Long, Integer> idFilter;
   private Context context;

   public PartTreeAdapter(Context context, ArrayList<LmvPartEntity> parts, ViewerState<Long, Integer> idFilter, PartsProvider partExpander, PartSelectionListener selectionListener, PartVisibilityController visibilityController, EntityClickListener clickListener) {
      this.context = context;
      this.parts = parts;
      this.partExpander = partExpander;
      this.selectionListener = selectionListener;
      this.visibilityController = visibilityController;
      this.idFilter = idFilter;
      // Starts out non-null, so a new adapter can be bound or isolated before any tap.
      this.isolatedParts = new ArrayList<>();
      // Parts whose ids are listed by the state start out isolated
      if(this.idFilter != null && this.idFilter.getHiddenParts() != null && this.idFilter.getHiddenParts().length > 0 && this.parts != null) {
         // Only entries already in parts are scanned, so children of collapsed parts are not
         // collected even if their ids match.
         for(int i = 0; i < this.parts.size(); ++i) {
            LmvPartEntity part = this.parts.get(i);
            if(part != null && this.containsId(part.id)) {
               // The part is only collected here; isIsolated stays unset until isolateSelected is
               // called.
               this.isolatedParts.add(part);
            }
         }
      }

      this.clickListener = clickListener;
   }

   /**
    * Depth-first, it calls removeIsolation on the part and on every loaded child. Null parts are
    * skipped, so the recursion stops at missing entries.
    */
   private void clearIsolation(LmvPartEntity part) {
      if(part != null) {
         part.removeIsolation();
         if(part.children != null) {
            for(int i = 0; i < part.children.size(); ++i) {
               this.clearIsolation(part.children.get(i));
            }
         }

      }
   }

   /**
    * Sets isChildOfIsolated on every descendant reachable through children, but not on the part
    * itself, which isolateSelected flags with isIsolated.
    */
   private void markChildrenIsolated(LmvPartEntity part) {
      if(part != null && part.children != null) {
         for(int i = 0; i < part.children.size(); ++i) {
            LmvPartEntity child = part.children.get(i);
            child.isChildOfIsolated = true;
            this.markChildrenIsolated(child);
         }
      }

   }

   public final void clearSelection() {
      if(this.selectedPart != null) {
         this.selectedPart.removeSelection();
         this.selectedPart = null;
      }

   }

   /**
    * Removes all descendant rows, recursing into expanded children first. Example: A is expanded,
    * its child B is expanded and shows C; collapsing A removes C, collapses B, removes B, then
    * marks A collapsed. The children stay attached to their parents; only their rows leave the
    * list.
    */
   final void collapsePart(LmvPartEntity part) {
      Iterator<LmvPartEntity> iterator = part.getChildren().iterator();

      while(iterator.hasNext()) {
         LmvPartEntity child = iterator.next();
         if(child.isExpanded()) {
            this.collapsePart(child);
         }

         this.parts.remove(child);
      }

      part.collapse();
   }

   /**
    * Clears isolation, then selection, then tells the listener isolation ended. It redraws only
    * when notify is true; the tap handler passes false because it redraws everything itself
    * afterwards.
    */
   public final void reset(boolean notify) {
      this.clearIsolatedParts();
      this.clearSelection();
      this.selectionListener.onIsolationCleared();
      if(notify) {
         this.notifyDataSetChanged();
      }

   }

   final boolean containsId(Long id) {
      // Returns false when there is no filter or its array is null or empty. Otherwise it compares
      // the boxed id against the array with equals, a linear search on each call.
      return this.idFilter == null || this.idFilter.getHiddenParts() == null || this.idFilter.getHiddenParts().length <= 0?false:Arrays.asList(this.idFilter.getHiddenParts()).contains(id);
   }

   public final void clearIsolatedParts() {
      if(this.isolatedParts != null) {
         Iterator<LmvPartEntity> iterator = this.isolatedParts.iterator();

         while(iterator.hasNext()) {
            LmvPartEntity part = iterator.next();
            this.clearIsolation(part);
         }

         // Nulling the list means a later isolation needs a new list, which the tap handler
         // creates before isolating.
         this.isolatedParts = null;
      }

   }

   /**
    * Flags each listed part as isolated and marks its loaded descendants. It never clears flags,
    * which is why the tap handler clears the old isolation first.
    */
   public final void isolateSelected() {
      if(this.isolatedParts != null) {
         Iterator<LmvPartEntity> iterator = this.isolatedParts.iterator();

         while(iterator.hasNext()) {
            LmvPartEntity part = iterator.next();
            if(part != null) {
               part.isIsolated = true;
               this.markChildrenIsolated(part);
            }
         }
      }

   }

   @Override
   public final int getItemCount() {
      // Counts only the rows currently in parts, so collapsed subtrees contribute nothing.
      return this.parts.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      PartViewHolder holder = (PartViewHolder)viewHolder;
      Resources resources = this.context.getResources();
      LmvPartEntity part = this.parts.get(position);
      holder.titleView.setText(part.getName());
      holder.position = position;
      // The indent grows linearly with depth. For example, a part at level 3 with a dimension of
      // 16 px gets 48 px of left padding; the other paddings are reset to 0.
      int indentation = (int)(this.parts.get(position).level * resources.getDimension(R.dimen.viewer_parts_indendation));
      holder.innerContainer.setPadding(indentation, 0, 0, 0);
      // The arrow appears only for parts with child ids and is rotated 90 degrees when expanded.
      // INVISIBLE keeps its space so that titles stay aligned.
      if(part.childIds != null && !part.childIds.isEmpty()) {
         holder.expandButton.setVisibility(View.VISIBLE);
         if(part.isExpanded()) {
            holder.expandButton.setRotation(90.0F);
         } else {
            holder.expandButton.setRotation(0.0F);
         }
      } else {
         holder.expandButton.setVisibility(View.INVISIBLE);
      }

      // Asked on every bind, so a row shows the controller's current answer whenever it is
      // redrawn.
      boolean hidden = this.visibilityController.isHidden(part.id);
      // Three styles: selected rows get the selected text colour and ff icons; rows outside an
      // active isolation get the idle set; all others get the plain 4c set. In each style the bulb
      // shows the show icon for hidden parts and the hide icon for visible ones.
      if(part.isSelected) {
         holder.titleView.setTextColor(resources.getColor(R.color.viewer_drawer_item_text_selected));
         holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_ff);
         if(hidden) {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_show_ff);
         } else {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_hide_ff);
         }
      } else if(!part.isIsolated && !part.isChildOfIsolated && this.isolatedParts != null && this.isolatedParts.size() != 0) {
         holder.titleView.setTextColor(resources.getColor(R.color.viewer_drawer_item_text_idle));
         holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_4c_idle);
         if(hidden) {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_show_4c_idle);
         } else {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_hide_4c_idle);
         }
      } else {
         holder.titleView.setTextColor(resources.getColor(R.color.viewer_drawer_item_text));
         holder.expandButton.setImageResource(R.drawable.ic_viewer_parts_drill_side_4c);
         if(hidden) {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_show_4c);
         } else {
            holder.visibilityButton.setImageResource(R.drawable.ic_viewer_bulb_hide_4c);
         }
      }

      // The background follows its own rule, which ignores whether isolation exists elsewhere:
      // only isolated rows and their descendants get the isolated colour.
      if(part.isSelected) {
         holder.containerView.setBackgroundColor(resources.getColor(R.color.viewer_parts_item_selected));
      } else if(!part.isIsolated && !part.isChildOfIsolated) {
         holder.containerView.setBackgroundColor(resources.getColor(R.color.transparent));
      } else {
         holder.containerView.setBackgroundColor(resources.getColor(R.color.viewer_parts_item_isolated));
      }

      // The menu button appears only when the part has properties JSON; INVISIBLE keeps the row
      // layout unchanged otherwise.
      if(part.propertiesJson != null) {
         holder.menuButton.setVisibility(View.VISIBLE);
      } else {
         holder.menuButton.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because the RecyclerView attaches the row view itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.component_expandable_view, parent, false);
      // One callback per holder maps each row action back to this adapter, using the position the
      // holder stores at click time.
      return new PartViewHolder(this, view, new ViewerUiCallback() {
         @Override
         public final void onVisibilityToggled(int position) {
            LmvPartEntity part = PartTreeAdapter.this.parts.get(position);
            PartTreeAdapter.this.visibilityController.setHidden(part.id);
            // Only this row is redrawn after the controller changes the part's hidden state.
            PartTreeAdapter.this.notifyItemChanged(position);
         }
         @Override
         public final void onItemClicked(int position) {
            LmvPartEntity part = PartTreeAdapter.this.parts.get(position);
            // Tapping the already-selected part clears the selection and notifies the listener
            // without touching isolation.
            if(part.isSelected) {
               PartTreeAdapter.this.clearSelection();
               PartTreeAdapter.this.selectionListener.onSelectionCleared();
            } else if(PartTreeAdapter.this.containsId(part.id)) {
               PartTreeAdapter.this.reset(false);
            } else {
               // Otherwise the tapped part replaces any earlier isolation. The old flags are
               // cleared, a one-element list is built and its subtree flagged, and then the
               // listener gets the part.
               PartTreeAdapter.this.clearIsolatedParts();
               PartTreeAdapter.this.clearSelection();
               PartTreeAdapter.this.isolatedParts = new ArrayList<>();
               PartTreeAdapter.this.isolatedParts.add(part);
               PartTreeAdapter.this.isolateSelected();
               PartTreeAdapter.this.selectionListener.onPartSelected(part);
            }

            // Full redraw, because isolation changes can restyle every row.
            PartTreeAdapter.this.notifyDataSetChanged();
         }
         @Override
         public final void onMenuClicked(int position, View anchor) {
            LmvPartEntity part = PartTreeAdapter.this.parts.get(position);
            if(PartTreeAdapter.this.clickListener != null) {
               PartTreeAdapter.this.clickListener.onEntityClick(part.id, part, anchor);
            }

         }
         @Override
         public final void onExpandToggled(int position) {
            LmvPartEntity part = PartTreeAdapter.this.parts.get(position);
            // Newly shown children inherit the parent's isolation state, so their rows get the
            // same background.
            boolean isolated = part.isIsolated || part.isChildOfIsolated;
            LmvPartEntity child;
            if(!part.isExpanded()) {
               PartTreeAdapter.this.partExpander.addPart(part);
               Iterator<LmvPartEntity> iterator = part.getChildren().iterator();

               while(iterator.hasNext()) {
                  child = iterator.next();
                  child.isChildOfIsolated = isolated;
                  // Each child is inserted at position + 1, which reverses their order: children
                  // A, B, C appear as C, B, A under the parent. Children already in the list are
                  // skipped, so no row is duplicated.
                  if(!PartTreeAdapter.this.parts.contains(child)) {
                     PartTreeAdapter.this.parts.add(position + 1, child);
                  }
               }

               // Marked expanded only after its rows are inserted; onBindViewHolder reads this
               // flag to rotate the arrow.
               part.expand();
            } else {
               PartTreeAdapter.this.collapsePart(part);
            }

            PartTreeAdapter.this.notifyDataSetChanged();
         }
      });
   }
}
