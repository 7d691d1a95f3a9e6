/*
 * Shows one child drawable chosen by the view state. Each child is stored with a state set, and on
 * every state change the first child whose set matches is selected. If none matches, the first
 * entry matching StateSet.WILD_CARD is selected instead. StateListState keeps the state sets in an
 * array parallel to the container's children, grown whenever growArray is called. mutate gives
 * this drawable its own copy of the state sets, so changes stop reaching drawables that shared the
 * state.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

/**
 * A Drawable that manages a collection of <item>
 * drawables.  Which drawable is being used at the moment is
 * determined by the {@link #setState} method.
 */
public class StateListDrawable extends ContainerDrawable {

    private StateListState stateListState;
    /**
     * Set once mutate has copied the state sets, so later calls skip the copy.
     */
    private boolean mutated;

    StateListDrawable(StateListState state, Resources res) {
        // Wraps the given state in a new StateListState that shares its state-set array, then
        // selects the child for the current state.
        setConstantState(new StateListState(state, this, res));
        onStateChange(getState());
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    @Override
    void setConstantState(ContainerState state) {
        super.setConstantState(state);
        // Keeps the typed reference in step with the container's state; a state of another type
        // leaves the old reference in place.
        if (state instanceof StateListState) {
            stateListState = (StateListState) state;
        }
    }

    /**
     * Extracts a {@link StateSet} from a statement in a selector file.
     */
    /* package */
    int[] extractStateSet(AttributeSet attrs) {
        // j counts the entries kept; states is sized for every attribute and trimmed afterwards.
        int j = 0;
        final int numAttrs = attrs.getAttributeCount();
        int[] states = new int[numAttrs];
        for (int i = 0; i < numAttrs; i++) {
            final int stateResId = attrs.getAttributeNameResource(i);
            // Attributes without a resource id, and the id and drawable attributes, are not states
            // and are skipped.
            if (stateResId == 0 || stateResId == android.R.attr.id
                    || stateResId == android.R.attr.drawable) continue;
            // A true attribute stores the id as it is and a false one stores it negated, so a
            // state set to "false" is kept as minus its id.
            if (attrs.getAttributeBooleanValue(i, false)) {
                states[j++] = stateResId;
            } else {
                states[j++] = -stateResId;
            }
        }
        // With three attributes, one of them the drawable, j ends at 2 and the array is cut to
        // those two entries.
        states = StateSet.trimStateSet(states, j);
        return states;
    }

    /* package */ static class StateListState extends ContainerState {
        int[][] stateSets;

        StateListState(StateListState orig, StateListDrawable owner, Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                // A copy shares the original's state-set array until mutate replaces it.
                stateSets = orig.stateSets;
            } else {
                stateSets = new int[getCapacity()][];
            }
        }
        
        int addStateSet(int[] stateSet, Drawable drawable) {
            final int pos = addChild(drawable);
            // The state set goes at the child's own position, keeping both arrays parallel.
            stateSets[pos] = stateSet;
            return pos;
        }

        int indexOfStateSet(int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();
            // Only the first getChildCount entries are searched and the first match wins, so
            // earlier items take precedence over later ones.
            for (int i = 0; i < count; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Drawable newDrawable() {
            return new StateListDrawable(this, null);
        }

        @Override
        public void growArray(int start, int end) {
            super.growArray(start, end);

            // The new array has end slots and keeps the first start entries, so every state set
            // stays at its child's position.
            int[][] nStateSets = new int[end][];
            System.arraycopy(stateSets, 0, nStateSets, 0, start);
            stateSets = nStateSets;
        }

        @Override
        void mutate() {
            final int N = stateSets.length;
            final int[][] r = new int[N][];
            // Each non-null set is cloned into a new outer array, so later edits no longer reach
            // drawables that shared the old arrays.
            for (int i = N - 1; i >= 0; i--) {
                r[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
            stateSets = r;
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new StateListDrawable(this, res);
        }
    }

    @Override
    public Drawable mutate() {
        // The copy happens at most once, and only when the container's own mutate returns this
        // drawable.
        if (!mutated && super.mutate() == this) {
            stateListState.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);

        // If neither lookup finds an entry, idx stays -1 and is passed to selectDrawable as it is.
        int idx = stateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
            idx = stateListState.indexOfStateSet(StateSet.WILD_CARD);
        }

        // selectDrawable comes first in the or, so it runs even when changed is already true.
        return selectDrawable(idx) || changed;
    }

    /**
     * Unlike the other constructor, this one uses the state as given, without wrapping it, and
     * selects no child; a null state leaves the constant state unset.
     */
    StateListDrawable(StateListState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    @Override
    StateListState cloneConstantState() {
        // The clone shares the current state-set array, as the copy constructor does.
        return new StateListState(stateListState, this, null);
    }

    @Override
    public boolean isStateful() {
        // Always reports stateful, so state changes are passed on to onStateChange.
        return true;
    }
}
