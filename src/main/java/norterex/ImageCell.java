/*
 * Cell that paints only the style's left drawable, in the head-arrow colour, with an unlimited
 * text width.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

class ImageCell extends ColumnCell {
    public ImageCell(@NotNull CommitRefRow row) {
        super(row, Integer.MAX_VALUE);
    }

    @Override
    public int layoutCell(int left, int top, int ref_width_per_lane, boolean typeface_size, CellStyle ref_offset, GC gc) {
        // A true flag shifts the image 4px right. The end field records the cell size, and stop
        // and the return value are the image's right edge plus a 4px gap. ref_offset is
        // dereferenced, so it must not be null.
        int offset_diff = typeface_size ? 4 : 0;
        left += offset_diff;
        this.setStartEnd(left, ref_width_per_lane);
        gc.setForeground(ref_offset.colors.getHeadArrowColor(ref_offset.highlighted));
        CellLayout image = ref_offset.leftDrawable;
        image.layout(left, top, ref_width_per_lane, gc);
        int image_width = left + image.width() + 4;
        this.setStop(image_width);
        return image_width;
    }
}
