package com.bralevo.unified.recycler;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One block of rows of a SectionableRecyclerAdapter. All rows of a section share one view type.
 */
public abstract class Section<VH extends BaseViewHolder> {

    public interface Observer {
        void onDataSetChanged();
    }

    protected final Context context;
    private final List<Observer> observers = new ArrayList<>();
    private boolean sticky;

    public Section(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract VH createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(VH viewHolder, int position);

    /**
     * Columns taken by the row at position in a grid of spanCount columns; a full row by default.
     */
    public int getSpanSize(int position, int spanCount) {
        return spanCount;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void registerObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unRegisterObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Tells the adapters showing this section that its rows changed.
     */
    public void notifyDataSetChanged() {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.onDataSetChanged();
        }
    }
}
