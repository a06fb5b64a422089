// Stand-in for MaterialStyledDialogs (not served here), written for this project.
package com.github.javiersantos.materialstyleddialogs.enums;

/**
 * The header of a {@link com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog}.
 */
public enum Style {
    HEADER_WITH_ICON,
    HEADER_WITH_TITLE
}
