/*
 * Vertical widget that shows every row of its adapter at once and paints the current row's
 * background. setViewAdapter builds all the rows up front. setCurrentItem is the one path that
 * changes the selection: it repaints, and it notifies listeners only when the index really
 * changes. onTouchEvent turns drags into one-row steps and short taps into a direct pick, found by
 * testing which child's bounds hold the touch point.
 */
package com.allator.controller.adapter.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.allator.controller.adapter.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * Roue de choix : affiche les lignes de l'adaptateur, la ligne courante est marquée. Un appui sur
 * une ligne la rend courante ; glisser d'une hauteur de ligne passe à la suivante ou à la
 * précédente. Les écouteurs de changement reçoivent (roue, ancienne, nouvelle).
 */
public class WheelView extends LinearLayout {
    private static final int COULEUR_COURANTE = Color.rgb(187, 222, 251);

    private WheelViewAdapter viewAdapter;
    /**
     * Not reset by setViewAdapter, so a new adapter keeps the previous index highlighted.
     */
    private int currentItem = 0;
    private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * Where the current touch began; it tells a tap from a drag on release.
     */
    private float yDepart;
    /**
     * y at the last step, so each further step needs another full row of movement from there.
     */
    private float yDernier;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        removeAllViews();
        // Each row gets a null convertView, so no view is reused; an adapter with zero rows leaves
        // the widget empty.
        for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
            addView(viewAdapter.getItem(i, null, this));
        }
        marquer();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Un indice hors des lignes de l'adaptateur est ignoré.
     */
    public void setCurrentItem(int index) {
        // Out-of-range indices are dropped, so a drag past the first or last row just stops there.
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) return;
        int ancien = currentItem;
        currentItem = index;
        marquer();
        // The repaint above happens even when nothing changed; listeners hear only real changes.
        if (ancien != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, ancien, index);
            }
        }
    }

    private void marquer() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == currentItem ? COULEUR_COURANTE : Color.TRANSPARENT);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) return false;
        // The first child's height stands for every row; Math.max keeps it at 1 or more before
        // layout, when heights are still 0.
        float hauteurLigne = Math.max(1, getChildAt(0).getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                yDepart = event.getY();
                yDernier = yDepart;
                // Returning true on ACTION_DOWN is what makes the following MOVE and UP events
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // With 40-pixel rows, a move from y = 100 to y = 55 gives 45 >= 40, so one step is
                // taken and yDernier becomes 55. A single event takes at most one step, however
                // far the finger went.
                if (Math.abs(event.getY() - yDernier) >= hauteurLigne) {
                    // Moving up, toward smaller y, goes to the next row; moving down goes to the
                    // previous one.
                    setCurrentItem(currentItem + (event.getY() < yDernier ? 1 : -1));
                    yDernier = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap is total movement under half a row, for example under 20 pixels with
                // 40-pixel rows. Its row is the child whose top-to-bottom range holds the release
                // point.
                if (Math.abs(event.getY() - yDepart) < hauteurLigne / 2) {
                    for (int i = 0; i < getChildCount(); i++) {
                        if (event.getY() >= getChildAt(i).getTop() && event.getY() < getChildAt(i).getBottom()) {
                            setCurrentItem(i);
                        }
                    }
                }
                return true;
        }
        // Other actions, such as ACTION_CANCEL, fall through to the LinearLayout default.
        return super.onTouchEvent(event);
    }
}
