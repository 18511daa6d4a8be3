/*
 * Supplies one ChapterFragment per entry of a list of chapter numbers. c() reports the list size
 * and p(position) creates the fragment for that entry, passing along the total count. The list is
 * held by reference, so later changes the caller makes to it show up in c().
 */
package adapters.cursor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

import java.util.List;

import app.settings.ChapterFragment;

public class ChapterPagerAdapter extends p_2 {

    private List<Integer> chapterNumbers;

    public ChapterPagerAdapter(FragmentManager manager, int behavior, List<Integer> chapters) {
        super(manager, behavior);
        this.chapterNumbers = chapters;
    }

    @Override
    public int c() {
        return chapterNumbers.size();
    }

    @Override
    public Fragment p(int position) {
        return ChapterFragment.newInstance(chapterNumbers.get(position), c());
    }
}
