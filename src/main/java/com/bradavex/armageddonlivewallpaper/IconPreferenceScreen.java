/*
 * A settings entry that shows a custom icon. The constructor reads a drawable from the first
 * IconPreferenceScreen styleable attribute into mIcon, and onBindView puts it into the layout's
 * icon view each time the row is bound. setIcon stores a new drawable and refreshes the entry only
 * when it differs.
 */
package com.bradavex.armageddonlivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconPreferenceScreen extends Preference {
    private Drawable mIcon;

    public IconPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(R.layout.preference_icon);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.IconPreferenceScreen, defStyle, 0);

        mIcon = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = view.findViewById(R.id.icon);

        if (imageView != null && mIcon != null) {
            imageView.setImageDrawable(mIcon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Passing null clears an icon that is set, and an equal drawable causes no refresh.
        if ((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon))) {
            mIcon = icon;
            notifyChanged();
        }
    }


    @Override
    public Drawable getIcon() {
        return mIcon;
    }
}
