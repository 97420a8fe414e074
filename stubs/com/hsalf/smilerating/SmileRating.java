// Stand-in for the SmileRating view, which no registry serves: five smiles in a row, from Terrible
// (0) to Great (4); a tap picks one and dims the others.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SmileRating extends LinearLayout implements View.OnClickListener {
    private static final String[] SMILES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private int selectedSmile = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < SMILES.length; i++) {
            TextView smile = new TextView(context);
            smile.setText(SMILES[i]);
            smile.setGravity(Gravity.CENTER);
            smile.setPadding(0, 24, 0, 24);
            smile.setTag(i);
            smile.setOnClickListener(this);
            addView(smile, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** -1 until a smile is picked, then 0 to 4. */
    public int getSelectedSmile() {
        return selectedSmile;
    }

    @Override
    public void onClick(View smile) {
        selectedSmile = (Integer) smile.getTag();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == selectedSmile ? 1f : 0.4f);
        }
    }
}
