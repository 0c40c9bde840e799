/*
 * Builds, on each frame, a list of ChildInfo records holding each child's index, adapter position
 * and bounds, drawing both records and lists from static pools. onPreDraw passes that list to the
 * SnapshotTransform and hands whatever it returns to recycle, which puts the entries and the list
 * back in the pools for the next frame. observe is the only way to create an observer, and it
 * always asks for bounds relative to the group. The pools and scratch rect are static and
 * unguarded, so collect and recycle must run on one thread.
 */
package com.jalnelix.ui.view.motion;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.jalnelix.ui.util.view.ViewBoundsUtil;

import java.util.ArrayList;

/**
 * Before every draw of the group, snapshots its children and passes the list to the transform. It
 * stops while the group is detached from its window and starts again when it is reattached.
 */
public class ChildPositionObserver implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Ordered by adapter position, then by child index.
     */
    public static class ChildInfo implements Comparable {
        /**
         * Emptied lists waiting for reuse; they are taken from the end, so the most recently
         * recycled list comes back first.
         */
        private static ArrayList<ArrayList<ChildInfo>> listPool = new ArrayList<ArrayList<ChildInfo>>();
        private static ArrayList<ChildInfo> infoPool = new ArrayList<ChildInfo>();
        /**
         * Holds the group's bounds during a relative collect; shared by all instances.
         */
        private static Rect scratchRect = new Rect();
        public int index = -1;
        /**
         * Adapter position for AdapterView or RecyclerView parents, otherwise the child index; can
         * be -1 for a child those views cannot place.
         */
        public int position = -1;
        /**
         * Reused between frames; each collect overwrites it.
         */
        public Rect bounds = new Rect();

        @Override
        public int compareTo(Object another) {
            return compareByPosition((ChildInfo)another);
        }

        // When absoluteCoords is false, child bounds are made relative to the root's bounds
        protected static ArrayList<ChildInfo> collect(boolean absoluteCoords, ViewGroup root) {
            ChildInfo poolInfo;
            ArrayList<ChildInfo> result;
            // The two branches differ only in the offset applied at the end of each child.
            if (absoluteCoords) {
                if (listPool.size() > 0) {
                    result = listPool.remove(listPool.size() - 1);
                } else {
                    result = new ArrayList<ChildInfo>();
                }
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (infoPool.size() > 0) {
                        poolInfo = infoPool.remove(infoPool.size() - 1);
                    } else {
                        poolInfo = new ChildInfo();
                    }
                    poolInfo.index = i;
                    poolInfo.position = resolvePosition(root, i);
                    ViewBoundsUtil.getBounds(root.getChildAt(i), poolInfo.bounds);
                    result.add(poolInfo);
                }
            } else {
                // Taken once per snapshot, in the same space in which ViewBoundsUtil reports child
                // bounds.
                ViewBoundsUtil.getBounds(root, scratchRect);
                if (listPool.size() > 0) {
                    result = listPool.remove(listPool.size() - 1);
                } else {
                    result = new ArrayList<ChildInfo>();
                }
                for (int i = 0; i < root.getChildCount(); i++) {
                    if (infoPool.size() > 0) {
                        poolInfo = infoPool.remove(infoPool.size() - 1);
                    } else {
                        poolInfo = new ChildInfo();
                    }
                    poolInfo.index = i;
                    poolInfo.position = resolvePosition(root, i);
                    ViewBoundsUtil.getBounds(root.getChildAt(i), poolInfo.bounds);
                    // Subtracts the group's left and top from all four sides and keeps the size: a
                    // group at (100, 200) and a child at 110,250,310,450 give 10,50,210,250.
                    poolInfo.bounds.set(
                            poolInfo.bounds.left - scratchRect.left,
                            poolInfo.bounds.top - scratchRect.top,
                            poolInfo.bounds.right - scratchRect.left,
                            poolInfo.bounds.bottom - scratchRect.top);
                    result.add(poolInfo);
                }
            }
            return result;
        }

        /**
         * Pools the entries of the list it receives, which is the transform's result; entries the
         * transform left out are not pooled again, and null is ignored.
         */
        protected static void recycle(ArrayList<ChildInfo> list) {
            if (list != null) {
                infoPool.addAll(list);
                list.clear();
                listPool.add(list);
            }
        }

        private static int resolvePosition(ViewGroup parent, int index) {
            if (parent instanceof AdapterView) {
                return ((AdapterView) parent).getPositionForView(
                        parent.getChildAt(index)
                );
            } else if (parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(
                        parent.getChildAt(index)
                );
            }
            return index;
        }

        /**
         * Equal when index, position and bounds match by value; two null bounds also count as
         * equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof ChildInfo) {
                if (this.index != ((ChildInfo) o).index)
                    return false;
                if (this.position != ((ChildInfo) o).position)
                    return false;
                if (this.bounds != null && ((ChildInfo) o).bounds != null) {
                    if (!this.bounds.equals(((ChildInfo) o).bounds))
                        return false;
                } else {
                    if (this.bounds != null || ((ChildInfo) o).bounds != null)
                        return false;
                }
                return true;
            }
            return false;
        }

        /**
         * Negative when this record sorts first: positions 3 and 5 give -2, and equal positions
         * compare by index.
         */
        public int compareByPosition(ChildInfo another) {
            if (this.position != another.position) {
                return this.position - another.position;
            }
            return this.index - another.index;
        }
    }

    /**
     * Receives a freshly collected list; the list it returns, and every entry in it, is recycled
     * right after, so neither may be kept past the call.
     */
    public interface SnapshotTransform {
        ArrayList<ChildInfo> transform(ArrayList<ChildInfo> in);
    }

    private boolean absolute;
    private ViewGroup group;
    private SnapshotTransform callback;

    public static void observe(ViewGroup observable, SnapshotTransform transform) {
        // Null arguments register nothing.
        if (observable == null || transform == null)
            return;
        final ChildPositionObserver observer = new ChildPositionObserver(false, observable, transform);
        observable.getViewTreeObserver().addOnPreDrawListener(observer);
        observable.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing first keeps a single registration even when attach follows an earlier
                // add.
                v.getViewTreeObserver().removeOnPreDrawListener(observer);
                v.getViewTreeObserver().addOnPreDrawListener(observer);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnPreDrawListener(observer);
            }
        });
    }

    private ChildPositionObserver(boolean absolute, ViewGroup observer, SnapshotTransform callback) {
        this.absolute = absolute;
        group = observer;
        this.callback = callback;
    }

    @Override
    public boolean onPreDraw() {
        ArrayList<ChildInfo> list = ChildInfo.collect(absolute, group);
        list = callback.transform(list);
        ChildInfo.recycle(list);
        // True lets the draw go ahead.
        return true;
    }
}
