/*
 * A drag listener that, on a drop over its view, hands the Tape it was built with to
 * PlayerFragment.drop. Both are held through weak references, so the listener keeps neither alive,
 * and the drop is ignored if either has been collected. Returning true for every event,
 * ACTION_DRAG_STARTED included, lets the view receive the later ACTION_DROP.
 */
package com.garrono.ui.activities.Player;

import android.view.DragEvent;
import android.view.View;

import com.garrono.models.Tape;

import java.lang.ref.WeakReference;

public class PlayerListeners implements View.OnDragListener {
    private WeakReference<PlayerFragment> mWeakRef;
    private WeakReference<Tape> mWeakRefTape;

    public PlayerListeners(PlayerFragment fragment, Tape tape) {
        this.mWeakRef = new WeakReference<>(fragment);
        this.mWeakRefTape = new WeakReference<>(tape);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        if (action == DragEvent.ACTION_DROP) {
            PlayerFragment fragment = mWeakRef.get();
            Tape tape = mWeakRefTape.get();
            if (fragment != null && tape != null)
                fragment.drop(tape);
        }
        return true;
    }
}
