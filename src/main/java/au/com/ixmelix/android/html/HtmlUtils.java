package au.com.ixmelix.android.html;

import android.text.Html;
import android.text.Spanned;

/**
 * Utility HTML functions.
 */
public final class HtmlUtils {

    /**
     * Used as the replacement for each newline.
     */
    public static final String NEW_LINE = "<br>";

    private HtmlUtils() {
    }

    /**
     * Replace the all new line (\n) characters with html new line characters (<br>).
     */
    public static final String replaceNewLine(String in) {
        // Only "\n" is replaced, so a "\r\n" pair keeps its "\r"; the input is not HTML-escaped.
        return in.replace("\n", NEW_LINE);
    }

    /**
     * Formats the text passed in to be HTML bold.
     */
    public static final Spanned bold(String in){
        // The input is parsed as HTML, so markup characters in it are interpreted rather than
        // shown.
        return Html.fromHtml(String.format("<b>%s</b>", in));
    }

}
