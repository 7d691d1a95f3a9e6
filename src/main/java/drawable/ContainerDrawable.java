package drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that holds a list of child drawables in its {@link ContainerState} and shows one of
 * them at a time. Which one is chosen through {@link #selectDrawable}.
 */
public abstract class ContainerDrawable extends Drawable {

    private ContainerState containerState;
    /**
     * The selected child, or null when none is selected (curIndex is then -1).
     */
    private Drawable currDrawable;
    /**
     * -1 while currDrawable is null. Otherwise it indexes containerState.children.
     */
    private int curIndex = -1;
    /**
     * Set once mutate has copied the state, so later calls change nothing.
     */
    private boolean mutated;

    /**
     * Replaces the state holding the children. Callers pass a state whose children match the
     * current index, so the selection is kept as it is.
     */
    void setConstantState(ContainerState state) {
        containerState = state;
    }

    /**
     * Returns a copy of the current state, used by {@link #mutate} so this drawable stops sharing
     * it with others.
     */
    abstract ContainerState cloneConstantState();

    /**
     * Shows the child at idx. An index outside the children, such as -1, selects none.
     * @return true when the selection changed
     */
    public boolean selectDrawable(int idx) {
        // An index past the children, including any index when there are none, clears the
        // selection instead of throwing.
        if (idx < 0 || idx >= containerState.childCount) {
            idx = -1;
        }
        // Selecting the current child again does no work and skips the redraw.
        if (idx == curIndex) {
            return false;
        }
        curIndex = idx;
        if (idx < 0) {
            currDrawable = null;
        } else {
            // The new child takes over this drawable's state and bounds, so it draws right away.
            currDrawable = containerState.children[idx];
            currDrawable.setState(getState());
            currDrawable.setBounds(getBounds());
        }
        // Also redraws when the selection is cleared, so the old child disappears.
        invalidateSelf();
        return true;
    }

    @Override
    public Drawable getCurrent() {
        return currDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (currDrawable != null) {
            currDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (currDrawable != null) {
            currDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (currDrawable != null) {
            currDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // With nothing selected nothing is drawn, so the drawable reports itself transparent.
        return currDrawable != null ? currDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (currDrawable != null) {
            currDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Only the selected child gets the new state. Another child gets it when selectDrawable
        // picks it.
        return currDrawable != null && currDrawable.setState(state);
    }

    /**
     * Stateful when any child is, since any of them may get selected.
     */
    @Override
    public boolean isStateful() {
        final ContainerState state = containerState;
        // Checks every child, not only the selected one.
        for (int i = 0; i < state.childCount; i++) {
            if (state.children[i].isStateful()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyTheme(Resources.Theme t) {
        final ContainerState state = containerState;
        // Themes every child, not only the selected one, so a child selected later is already
        // themed.
        for (int i = 0; i < state.childCount; i++) {
            if (state.children[i].canApplyTheme()) {
                state.children[i].applyTheme(t);
            }
        }
    }

    @Override
    public Drawable mutate() {
        // Runs at most once: the state is copied and the copy mutated, so other drawables made
        // from the same state are not affected.
        if (!mutated && super.mutate() == this) {
            // The copy is mutated before it replaces the shared state, so the shared children are
            // never changed.
            final ContainerState clone = cloneConstantState();
            clone.mutate();
            setConstantState(clone);
            mutated = true;
        }
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        // Shared with other drawables until mutate puts a copy in its place.
        return containerState;
    }

    /**
     * Holds the children. Drawables made from the same state share it until one of them is
     * mutated.
     */
    abstract static class ContainerState extends ConstantState {
        Drawable[] children;
        int childCount;

        /**
         * Copies the children of orig when it is given, into a new array of the same capacity.
         * The owner and res are not kept.
         */
        ContainerState(ContainerState orig, ContainerDrawable owner, Resources res) {
            if (orig != null) {
                // The new array has the same capacity, but only the first childCount entries are
                // copied. The child Drawables themselves stay shared until mutate.
                children = new Drawable[orig.children.length];
                System.arraycopy(orig.children, 0, children, 0, orig.childCount);
                childCount = orig.childCount;
            } else {
                // Room for 10 children before the first growth.
                children = new Drawable[10];
                childCount = 0;
            }
        }

        /**
         * Appends a child, growing the array by 10 when it is full.
         * @return the index of the new child
         */
        public int addChild(Drawable dr) {
            final int pos = childCount;
            if (pos >= children.length) {
                // Example: the 11th child (pos 10) grows the capacity from 10 to 20.
                growArray(pos, pos + 10);
            }
            children[pos] = dr;
            childCount++;
            return pos;
        }

        /**
         * Moves the first oldSize children into a new array of newSize entries.
         */
        public void growArray(int oldSize, int newSize) {
            Drawable[] newChildren = new Drawable[newSize];
            // oldSize must fit in both arrays, or arraycopy throws.
            System.arraycopy(children, 0, newChildren, 0, oldSize);
            children = newChildren;
        }

        public int getChildCount() {
            return childCount;
        }

        public int getCapacity() {
            return children.length;
        }

        /**
         * Mutates every child, so that changes to them stay inside this state.
         */
        void mutate() {
            for (int i = 0; i < childCount; i++) {
                // Only the first childCount slots hold children. Slots past them are null.
                children[i].mutate();
            }
        }

        @Override
        public int getChangingConfigurations() {
            int configs = 0;
            // The union of every child's flags.
            for (int i = 0; i < childCount; i++) {
                configs |= children[i].getChangingConfigurations();
            }
            return configs;
        }
    }
}
