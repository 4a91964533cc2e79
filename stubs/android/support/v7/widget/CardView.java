// Stand-in for cardview-v7's CardView: a FrameLayout on a white rounded card with a small elevation.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

	public CardView(Context context) {
		this(context, null);
	}

	public CardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Card attributes set in XML, such as corner radius or background colour, are ignored
		// here, unlike the library.
		float dp = getResources().getDisplayMetrics().density;
		if (getBackground() == null) {
			GradientDrawable card = new GradientDrawable();
			card.setColor(Color.WHITE);
			card.setCornerRadius(2 * dp);
			setBackground(card);
		}
		setElevation(2 * dp);
	}
}
