// Stand-in for MaterialStyledDialogs (not served here), written for this project.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

/**
 * A styled dialog, built on material-dialogs.
 */
public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;
        private Style style = Style.HEADER_WITH_ICON;
        private int iconRes;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /**
         * Shown when the style is HEADER_WITH_ICON.
         */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public MaterialDialog show() {
            if (style == Style.HEADER_WITH_ICON && iconRes != 0) {
                builder.iconRes(iconRes);
            }
            return builder.show();
        }
    }
}
