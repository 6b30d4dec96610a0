/*
 * Joins an ordered list of sections into one RecyclerView adapter. Each section's index in the
 * list is its view type, and sectionsBegins holds each section's first absolute position, rebuilt
 * on every add, clear or section data change. Binding turns an absolute position into a section
 * position, lets the section bind, reapplies any stored per-section state, then applies the
 * optional layouter. Holder states are kept per view type in sectionStates, filled on recycle, on
 * detach from the list and on request, and saved into a Bundle that the constructor reads back.
 */
package com.bralevo.unified.recycler;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.unified.recycler.sticky.StickyAdapter;
import com.bralevo.unified.recycler.stickyheaders.exposed.StickyHeaderHandler;
import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SectionableRecyclerAdapter extends StickyAdapter<BaseViewHolder> implements StickyHeaderHandler,
        RecyclerView.OnChildAttachStateChangeListener {


    public static final String LOG_TAG = "SectionableRecyclerAda";
    private final List<Section<? extends BaseViewHolder>> sections = new ArrayList<>();
    private final Set<Section<? extends BaseViewHolder>> stickySections = new HashSet<>();
    private int itemCount;
    /**
     * Offsets of each section's first item; for sections with 3, 0 and 2 items it is {0, 3, 3} and
     * the total is 5.
     */
    private int[] sectionsBegins = {0};
    private final ItemLayouter itemLayouter;
    /**
     * One entry per view type, so every holder of a section shares and overwrites the same state.
     */
    private SparseArray<Parcelable> sectionStates = null;
    private RecyclerView attachedRecyclerView;
    /**
     * Classes of the sections present at the last clear, indexed by their old view type.
     */
    private List<Class<?>> clearedSectionClasses = null;
    /**
     * Section data changes rebuild the offsets and refresh the whole list.
     */
    private final Section.Observer viewTypesObserver = new Section.Observer() {

        @Override
        public void onDataSetChanged() {
            recalculateItemCount();
            notifyDataSetChanged();
        }
    };


    public SectionableRecyclerAdapter(ItemLayouter itemLayouter, Parcelable savedInstanceState) {
        this.itemLayouter = itemLayouter;
        // Only a Bundle made by saveInstanceState carries states; any other input, or a missing
        // key, gives an empty array.
        if (savedInstanceState instanceof Bundle) {
            sectionStates = ((Bundle) savedInstanceState).getSparseParcelableArray(KEY_SECTIONS_STATE);
        }
        if (sectionStates == null) {
            sectionStates = new SparseArray<>();
        }
    }

    public SectionableRecyclerAdapter(Parcelable savedInstanceState) {
        this(null, savedInstanceState);
    }


    private static final String KEY_SECTIONS_STATE = "sections_state";


    public void addSection(Section<? extends BaseViewHolder> section) {
        addSection(section, false);
    }

    public void addSection(Section<? extends BaseViewHolder> section, boolean sticky) {
        // View types are section indices: a section of another class than the cleared one at its
        // index gets neither the old section's holders nor its saved state; the list keeps its
        // scroll position.
        int viewType = sections.size();
        // Example: after clearing [A, B], adding A keeps index 0 as is, while adding C at index 1
        // finds B, so index 1 is reset.
        if (clearedSectionClasses != null && (viewType >= clearedSectionClasses.size()
                || clearedSectionClasses.get(viewType) != section.getClass())) {
            if (attachedRecyclerView != null) {
                Parcelable listState = attachedRecyclerView.getLayoutManager().onSaveInstanceState();
                // Re-setting the adapter can store child states through onDetachedFromRecyclerView
                // and onViewRecycled, so the removal below must come after it.
                attachedRecyclerView.setAdapter(this);
                attachedRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
            sectionStates.remove(viewType);
        }
        // The old total is where the new section's items start, e.g. 5 items before and a 2-item
        // section gives inserted positions 5 and 6.
        final int itemsCountBeforeAdding = getItemCount();
        sections.add(section);
        section.setSticky(sticky);
        if (sticky) {
            stickySections.add(section);
        }
        section.registerObserver(viewTypesObserver);
        recalculateItemCount();
        notifyItemRangeInserted(itemsCountBeforeAdding, section.getItemCount());

    }


    /**
     * Keeps the classes in order so later addSection calls can compare by index.
     */
    public void clearSections() {
        clearedSectionClasses = new ArrayList<>();
        for (Section<? extends BaseViewHolder> section : sections) {
            section.unRegisterObserver(viewTypesObserver);
            clearedSectionClasses.add(section.getClass());
        }
        sections.clear();
        stickySections.clear();
        recalculateItemCount();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerView = recyclerView;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d("onCreateViewHolder " + viewType);
        // The view type is a section index, so the matching section creates the holder.
        Section<? extends BaseViewHolder> section = sections.get(viewType);
        return section.createViewHolder(parent);
    }

    Map<Integer, BaseViewHolder> viewHolders = new HashMap<>();


    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        int viewType = holder.getItemViewType();
        @SuppressWarnings("unchecked")
        Section section = sections.get(viewType);
        // E.g. with offsets {0, 3}, position 4 has view type 1 and section position 1.
        int sectionPosition = convertAbsolutePositionToDataSource(viewType, position);

        section.bindViewHolder(holder, sectionPosition);

        // Restored after binding, so the stored state wins over whatever bind set up.
        if (sectionStates.get(viewType) != null) {
            holder.onRestoreInstanceState(sectionStates.get(viewType));
        }
        if (itemLayouter != null) {
            itemLayouter.layoutItem(section, holder.itemView, position, sectionPosition);
        }

    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // The last recycled holder of a view type overwrites the stored state.
        sectionStates.put(holder.getItemViewType(), holder.onSaveInstanceState());
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        holder.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        holder.onViewDetachedFromWindow();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedRecyclerView = null;
        // Captures the states of children still on screen, which are not recycled by the detach
        // itself.
        for (int i = 0, l = recyclerView.getChildCount(); i < l; i++) {
            BaseViewHolder viewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            sectionStates.put(viewHolder.getItemViewType(), viewHolder.onSaveInstanceState());
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the first non-empty section whose end lies beyond the position; positions past
        // every end, and the case with no sections, yield the last index or 0.
        int viewType = 0;
        while (viewType < sectionsBegins.length - 1) {
            if (position < sectionsBegins[viewType + 1] && sections.get(viewType).getItemCount() > 0) {
                break;
            }
            viewType++;
        }
        return viewType;
    }


    @Override
    public Parcelable getSectionState(int viewType) {
        return sectionStates.get(viewType);
    }

    @Override
    public void putSectionState(int viewType, Parcelable state) {
        sectionStates.put(viewType, state);
    }

    public Parcelable saveInstanceState() {
        Bundle state = new Bundle();
        // Save the section states
        state.putSparseParcelableArray(KEY_SECTIONS_STATE, sectionStates);
        return state;
    }


    //helper method

    public Section getViewType(int position) {
        // Returns the section object itself, not its index.
        return sections.get(getItemViewType(position));
    }


    public int getSectionCount() {
        return sections.size();
    }


    /**
     * Gives the section's first absolute position, or -1 when the section is not in the list.
     */
    public int getSectionPosition(Section<? extends BaseViewHolder> section) {
        int sectionIndex = sections.indexOf(section);
        if (sectionIndex >= 0) { //if section found
            sectionIndex = sectionsBegins[sectionIndex];
        }
        return sectionIndex;
    }

    /**
     * Must run after any change to the sections or their counts and before notifying, because view
     * types and positions are read from the offsets.
     */
    private void recalculateItemCount() {
        itemCount = 0;
        sectionsBegins = new int[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            sectionsBegins[i] = itemCount; //section begin's contains offset, used to calculate sectionPosition;
            Section<? extends BaseViewHolder> section = sections.get(i);
            itemCount += section.getItemCount();
        }
    }


    /**
     * Calculates sectionPosition for current section
     */
    private int convertAbsolutePositionToDataSource(int type, int position) {
        // Subtracts the section's start offset from the absolute position.
        return position - sectionsBegins[type];
    }


    public void addNewLine(Context context) {
        addSection(new NewLineSection(context), false);
    }

    public boolean isSectionBegin(int position) {
        // True only for the first item of its section.
        int sectionPosition = convertAbsolutePositionToDataSource(getItemViewType(position), position);
        if (sectionPosition == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isStickyItem(int position) {
        // Membership is by section object, so two sections of the same class are told apart.
        Section section = getViewType(position);
        return stickySections.contains(section);
    }

    @Override
    public List<Section<? extends BaseViewHolder>> getAdapterData() {
        // Hands out the internal list itself, not a copy.
        return sections;
    }


    @Override
    public void onChildViewAttachedToWindow(View view) {
        Logger.d("tag", "onChildViewAttachedToWindow + " + view);
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        Logger.d("tag", "onChildViewDetachedFromWindow + " + view);
    }

    public Parcelable getRecyclerViewStateForPosition(int positionToShow) {
        return null;
    }

    public Parcelable getRecyclerViewStateForViewType(RecyclerView parent, int viewType) {
        // Refreshes the stored states from every visible child first; when several children share
        // a view type, the last one wins.
        for (int i = 0, l = parent.getChildCount(); i < l; i++) {
            BaseViewHolder viewHolder = (BaseViewHolder) parent.getChildViewHolder(parent.getChildAt(i));
            sectionStates.put(viewHolder.getItemViewType(), viewHolder.onSaveInstanceState());
        }
        return sectionStates.get(viewType);
    }

    public NestedRecyclerViewHolder getViewHolderForStickyView(RecyclerView parent, int viewType) {
        // Returns the first visible child of that view type that holds a nested RecyclerView, or
        // null if there is none.
        NestedRecyclerViewHolder viewHolderForStickyView = null;
        for (int i = 0, l = parent.getChildCount(); i < l; i++) {
            BaseViewHolder viewHolder = (BaseViewHolder) parent.getChildViewHolder(parent.getChildAt(i));
            if (viewHolder.getItemViewType() == viewType && viewHolder instanceof NestedRecyclerViewHolder) {
                viewHolderForStickyView = (NestedRecyclerViewHolder) viewHolder;
                break;
            }
        }
        return viewHolderForStickyView;
    }
}
