/*
 * Builds the app's custom widgets in a plain Robolectric activity and checks them. ArrowItemView
 * is checked against a hand-built AttributeSet, ArcGiftView by measuring and laying it out at a
 * fixed size and reading child positions, LineEditText by sending a back key once it is attached
 * to a window, and TypefaceHelper by comparing Typeface instances.
 */
package com.welretra.ylxc;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welretra.ylxc.typeface.TypefaceHelper;
import com.welretra.ylxc.ui.widget.ArcGiftView;
import com.welretra.ylxc.ui.widget.ArrowItemView;
import com.welretra.ylxc.ui.widget.EditView;
import com.welretra.ylxc.ui.widget.LineEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * A new activity for each test, used as the context and, in the key test, as the window the
	 * view is attached to.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Every call hides the arrow and the middle text and sets 14sp middle text; only the middle
	 * gravity string varies.
	 */
	private ArrowItemView arrowItem(String gravity) {
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftText, "店铺名称")
				.addAttribute(R.attr.middleText, "小店").addAttribute(R.attr.arrowVisible, "false")
				.addAttribute(R.attr.middleTextVisible, "false").addAttribute(R.attr.middleGravity, gravity)
				.addAttribute(R.attr.middleTextSize, "14sp").build();
		return new ArrowItemView(activity, attrs);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void arrowItemViewTakesItsAttributes() {
		ArrowItemView item = arrowItem("right");
		assertEquals("店铺名称", ((android.widget.TextView) item.findViewById(R.id.tv_left)).getText().toString());
		assertEquals(View.GONE, item.getArrowView().getVisibility());
		android.widget.TextView middle = item.findViewById(R.id.tv_middle);
		// Masking keeps only the horizontal bits, since the gravity also carries a vertical part.
		assertEquals(Gravity.RIGHT, middle.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// 14sp at density 2
		assertEquals(28f, middle.getTextSize(), 0.5f);
		// hidden middle text reads as empty until setRightText shows it
		assertEquals("", item.getRightText());
		item.setRightText("13800138000");
		assertEquals("13800138000", item.getRightText());

		// The strings "center" and "left" map to CENTER_HORIZONTAL and LEFT.
		assertEquals(Gravity.CENTER_HORIZONTAL, ((android.widget.TextView) arrowItem("center").findViewById(R.id.tv_middle)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.LEFT, ((android.widget.TextView) arrowItem("left").findViewById(R.id.tv_middle)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void arcGiftViewPutsItsChildrenOnTheHalfCircle() {
		// Radius 100px is the distance of the three children's centres from the button's centre.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "100px").build();
		ArcGiftView arc = new ArcGiftView(activity, attrs);
		View wish = new View(activity);
		wish.setLayoutParams(new FrameLayout.LayoutParams(40, 20));
		// The first child added is the 40 by 20 button; the three 20 by 20 views added after it go
		// on the arc.
		arc.addView(wish, 40, 20);
		for (int i = 0; i < 3; i++) {
			arc.addView(new EditView(activity), 20, 20);
		}
		// Exact specs fix the view at 400 by 300, so the positions below can be worked out by
		// hand.
		arc.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		// Each left and top is the centre less half the size. The button centred at (200, 290)
		// gives 180 and 280, and each 20 by 20 child subtracts 10: (100, 290) gives 90 and 280,
		// (200, 190) gives 190 and 180, and (300, 290) gives 290 and 280.
		arc.layout(0, 0, 400, 300);

		// the button sits at the bottom centre, its centre at (200, 290)
		assertEquals(180, wish.getLeft());
		assertEquals(280, wish.getTop());
		// the three children at (-100, 0), (0, -100), (100, 0) from that centre
		assertEquals(90, arc.getChildAt(1).getLeft());
		assertEquals(280, arc.getChildAt(1).getTop());
		assertEquals(190, arc.getChildAt(2).getLeft());
		assertEquals(180, arc.getChildAt(2).getTop());
		assertEquals(290, arc.getChildAt(3).getLeft());
		assertEquals(280, arc.getChildAt(3).getTop());
	}

	@Test
	public void lineEditTextTakesAKeyEventInsideAnActivity() {
		// An empty attribute set, so the widget runs on its defaults.
		AttributeSet attrs = Robolectric.buildAttributeSet().build();
		LineEditText edit = new LineEditText(activity, attrs);
		LinearLayout outer = new LinearLayout(activity);
		LinearLayout middle = new LinearLayout(activity);
		LinearLayout inner = new LinearLayout(activity);
		outer.addView(middle);
		middle.addView(inner);
		inner.addView(edit);
		// Setting the three-deep nesting as content gives the view a window before the key is
		// sent.
		activity.setContentView(outer);
		// False means the back key's down event passes through unconsumed.
		assertFalse(edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void typefacesAreCachedAndAMissingOneIsNull() {
		android.widget.TextView a = new android.widget.TextView(activity);
		android.widget.TextView b = new android.widget.TextView(activity);
		TypefaceHelper.getInstance().setTypeface(a, TypefaceHelper.FONT_NORMAL);
		TypefaceHelper.getInstance().setTypeface(b, TypefaceHelper.FONT_NORMAL);
		assertNotNull(a.getTypeface());
		// Two views given the same font get the very same Typeface instance, so the helper reuses
		// one per path.
		assertSame(a.getTypeface(), b.getTypeface());

		android.widget.TextView c = new android.widget.TextView(activity);
		Typeface before = c.getTypeface();
		// An asset path with no font behind it leaves the view's typeface as it was.
		TypefaceHelper.getInstance().setTypeface(c, "fonts/missing.ttf");
		assertSame(before, c.getTypeface());
	}
}
