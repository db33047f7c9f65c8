/*
 * Holds one label of a group conversation (its id, owning conversation id, name and stored color
 * text) and turns that text into a #RRGGBB string and then an Android color int.
 */
package f.industries.fakemessagex.Group;

import android.graphics.Color;

public class GroupLabel {
    public int id;
    public int conversationId;
    public String name;
    public String color;

    public GroupLabel(int id, String name, String color, int conversationId) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.conversationId = conversationId;
    }

    /**
     * Builds a seven-character #RRGGBB string: a missing '#' is added, and any other result that
     * is not seven characters long becomes black. For example, "ff0000" gives "#ff0000", and "abc"
     * gives "#abc", which then becomes "#000000".
     */
    public String getHexColor() {
        String returnColor = "";

        if (this.color == null) {
            returnColor = "#000000";
        } else {
            if (this.color.isEmpty()) {
                returnColor = "#000000";
            }

            if (!this.color.startsWith("#")) {
                returnColor = "#";
            }

            // For an empty color, the black set above has already been replaced by "#", so the
            // result here is "#" and the length check turns it back into black.
            returnColor += this.color;

            if (returnColor.length() != 7) {
                returnColor = "#000000";
            }
        }

        return returnColor;
    }

    public int getColorValue() {
        return Color.parseColor(this.getHexColor());
    }
}
