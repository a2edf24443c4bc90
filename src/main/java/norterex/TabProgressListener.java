/*
 * Forwards progress reports to its RepoTabPanel: text goes into the combo control's ONE_VALUE
 * slot, and ranges go to the slider.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class TabProgressListener implements Progress {
    final RepoTabPanel owner;

    TabProgressListener(RepoTabPanel panel) {
        owner = panel;
    }

    @Override
    public void setText(@Nullable String text) {
        owner.comboControl.setOption(RepoTabPanel.ONE_VALUE, text, false);
    }

    @Override
    public void setProgress(long start, long end) {
        owner.sliderControl.setRange(start, end);
    }
}
