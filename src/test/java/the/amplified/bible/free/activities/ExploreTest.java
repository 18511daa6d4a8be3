package the.amplified.bible.free.activities;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        TestSupport.readyDatabase();
        VersesActivity reader = VersesActivityTest.open(VersesActivityTest.tapChapter(1, "Genesis", 1));
        ListView list = reader.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("before " + i + " " + System.identityHashCode(list.getChildAt(i)) + " " + VersesActivityTest.row(reader, i).secondaryText.getText());
        VersesActivityTest.openSearch(reader, R.id.grjnsmJeioz).setQuery("verse 2", false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        System.out.println("after " + System.identityHashCode(list.getChildAt(0)) + " comment='" + VersesActivityTest.row(reader, 0).numberText.getText() + "'");
    }
}
