/*
 * Checks that a StateListDrawable made from its constant state shows the first child whose state
 * set matches the current state, and otherwise falls back to the wildcard entry.
 */
package drawable;

import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateListDrawableTest {
    private static final int PRESSED = android.R.attr.state_pressed;
    private static final int FOCUSED = android.R.attr.state_focused;

    @Test
    public void showsFirstMatchingChildElseWildcard() {
        StateListDrawable.StateListState state = new StateListDrawable.StateListState(null, null, null);
        Drawable pressed = new ColorDrawable(1), focused = new ColorDrawable(2), any = new ColorDrawable(3);
        state.addStateSet(new int[] {PRESSED}, pressed);
        state.addStateSet(new int[] {FOCUSED}, focused);
        // More items than the starting capacity, so both arrays have to grow.
        for (int i = 0; i < 10; i++) {
            state.addStateSet(new int[] {android.R.attr.state_checked}, new ColorDrawable(i));
        }
        // Because it is added last, the wildcard only wins when no earlier set matches, as with
        // the initial empty state and the enabled-only state.
        state.addStateSet(StateSet.WILD_CARD, any);

        Drawable d = state.newDrawable();
        assertSame(any, d.getCurrent());
        d.setState(new int[] {FOCUSED});
        assertSame(focused, d.getCurrent());
        // Both focused and pressed match here; pressed was added first, so the order of addition
        // decides, not the order inside the state array.
        d.setState(new int[] {FOCUSED, PRESSED});
        assertSame(pressed, d.getCurrent());
        d.setState(new int[] {android.R.attr.state_enabled});
        assertSame(any, d.getCurrent());
    }
}
