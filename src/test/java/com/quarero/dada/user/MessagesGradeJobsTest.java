/*
 * Robolectric tests for the message centre and the membership grade screen of the seeded user.
 * Expected values are read from `server.state` under its lock and then compared with the rows,
 * texts and progress bar shown. `signIn` comes before each screen that needs a user. Server
 * changes, held replies and the uncaught-exception handler are undone in `finally` blocks.
 */
package com.quarero.dada.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quarero.dada.user.Activity.MembershipGradeActivity;
import com.quarero.dada.user.Activity.NewDetailActivity;
import com.quarero.dada.user.Activity.NewsActivity;
import com.quarero.dada.user.bean.NewsVO;
import com.quarero.dada.user.swipe.SwipeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The message centre and the membership grade of the seeded user. */
public class MessagesGradeJobsTest extends AppTest {

    /**
     * Copies user 1's messages under the lock, keeping their server order, so the test can compare
     * them with the list after releasing it.
     */
    private static List<JSONObject> messagesOfUser1() {
        List<JSONObject> list = new ArrayList<>();
        synchronized (server.state) {
            for (JSONObject m : server.state.messages) {
                if (m.getString("userId").equals("1")) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    @Test
    public void messagesShowByTypeAndReadMarkOpenTheDetailAndDeleteBySwipe() throws Exception {
        signIn();
        List<JSONObject> messages = messagesOfUser1();
        NewsActivity news = launch(NewsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_list)).getRefreshableView();
        // The list adapter has one more entry than there are messages, so message i sits at
        // position and child i + 1.
        waitFor(() -> list.getAdapter().getCount() == messages.size() + 1 && list.getChildCount() > 3);

        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i + 1);
            JSONObject m = messages.get(i);
            // Type "0" shows one title and every other type shows the other. The unread mark is
            // hidden only when `isRead` is the string "true".
            assertEquals(m.getString("type").equals("0") ? "系统通知" : "维护通知",
                    ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(m.getString("isRead").equals("true") ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.iv_image).getVisibility());
        }

        JSONObject second = messages.get(1);
        // Position 2 is the second message because of the entry ahead of the messages.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent open = nextStarted(news);
        assertEquals(NewDetailActivity.class.getName(), open.getComponent().getClassName());
        NewDetailActivity detail = launch(NewDetailActivity.class, open);
        waitFor(() -> second.getString("message").equals(text(detail, R.id.tv_content)));
        assertEquals(second.getString("type").equals("0") ? "系统通知" : "维护通知", text(detail, R.id.tv_title));
        assertEquals(second.getString("createdDate"), text(detail, R.id.tv_time));

        SwipeLayout row = (SwipeLayout) list.getChildAt(1).findViewById(R.id.swipe);
        // Dragging from near the right edge to x 20 swipes the row open. The 300 ms of looper time
        // lets the swipe settle before `isOpen` is checked.
        drag(row, row.getWidth() - 20, 20, 20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(row.isOpen());
        row.findViewById(R.id.ll_menu).performClick();
        waitForToast("删除成功!");
        String gone = messages.get(0).getString("id");
        synchronized (server.state) {
            assertTrue(server.state.messages.stream().noneMatch(m -> m.getString("id").equals(gone)));
        }
        // The adapter loses exactly one message, and no remaining item has the deleted id.
        assertEquals(messages.size() - 1, list.getAdapter().getCount() - 1);
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            assertFalse(gone.equals(((NewsVO) list.getAdapter().getItem(i + 1)).getId()));
        }

        // the rows were bound again after the delete: the first row swiped open and deleted is closed again
        SwipeLayout again = (SwipeLayout) list.getChildAt(1).findViewById(R.id.swipe);
        drag(again, again.getWidth() - 20, 20, 20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(again.isOpen());
        again.findViewById(R.id.ll_menu).performClick();
        // Deleting the rebound first row leaves two fewer messages than the start, and the row
        // that was opened must be closed after the delete.
        waitFor(() -> list.getAdapter().getCount() - 1 == messages.size() - 2);
        assertFalse(again.isOpen());
    }

    @Test
    public void newsPullUpAfterAnOfflineOneAsksForThatPageAgain() throws Exception {
        signIn();
        // Adds 20 messages so user 1 has more than one page. They are removed in `finally`.
        List<JSONObject> added = morePages(server.state.messages, 20);
        try {
            int total = messagesOfUser1().size();
            // opened offline, so only the pull below loads page 1
            network(false);
            NewsActivity news = launch(NewsActivity.class);
            PullToRefreshListView pull = (PullToRefreshListView) news.findViewById(R.id.news_list);
            ListView list = pull.getRefreshableView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            network(true);
            pull.setRefreshing();
            // The pull run online loads page 1: 20 messages plus the extra entry make 21.
            waitFor(() -> list.getAdapter().getCount() == 21 && !refreshing(pull));
            // The pull-up run offline fails. The pull-up run online afterwards must ask for the
            // same next page, so the list reaches every message of user 1.
            network(false);
            PlaceJobsTest.pull(pull, list, true);
            network(true);
            PlaceJobsTest.pull(pull, list, true);
            waitFor(() -> list.getAdapter().getCount() == total + 1);
        } finally {
            synchronized (server.state) {
                server.state.messages.removeAll(added);
            }
        }
    }

    @Test
    public void gradeShowsBadgeGrowthNextThresholdProgressAndLogPages() throws Exception {
        signIn();
        MembershipGradeActivity grade = launch(MembershipGradeActivity.class);
        ProgressBar bar = (ProgressBar) grade.findViewById(R.id.progress_bar);
        ListView log = (ListView) grade.findViewById(R.id.list);
        // seed: experience 300 = grade level 3 (银牌), next threshold 600, top 2100 in six steps of 350
        waitFor(() -> bar.getProgress() == 700);
        assertEquals(2100, bar.getMax());
        assertEquals("300", text(grade, R.id.tv_growth_value));
        assertEquals("/600", text(grade, R.id.tv_level));
        assertEquals(R.mipmap.organge_v2, shadowOf(((ImageView) grade.findViewById(R.id.iv_grade)).getDrawable())
                .getCreatedFromResId());
        // The first log page holds 20 entries, each with its description and experience shown with
        // a leading "+".
        assertEquals(20, log.getAdapter().getCount());
        waitFor(() -> log.getChildCount() == 20);
        JSONObject first;
        synchronized (server.state) {
            first = server.state.experienceLogs.get(0);
        }
        View row = log.getChildAt(0);
        assertEquals(first.getString("description"),
                ((TextView) row.findViewById(R.id.tv_task_description)).getText().toString());
        assertEquals("+" + first.getString("experience"),
                ((TextView) row.findViewById(R.id.tv_task_experience)).getText().toString());

        PullToRefreshScrollView pull = (PullToRefreshScrollView) grade.findViewById(R.id.membership_pull);
        ScrollView scroll = pull.getRefreshableView();
        // Scrolling to the bottom before dragging upward from near the bottom edge makes a
        // pull-up, which loads five more log entries, 20 to 25.
        scroll.fullScroll(View.FOCUS_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        drag(pull, 100, pull.getHeight() - 20, 100, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> log.getAdapter().getCount() == 25);
    }

    @Test
    public void gradeClosesItsIndicatorWhenRefusedAndAPullBeforeTheGradesDrawsNoBar() throws Exception {
        // signed out: the user info is refused
        launch(MembershipGradeActivity.class);
        // Signed out, the user info request is refused with a toast, and the loading dialog must
        // then be closed.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        signIn();
        Throwable[] crash = new Throwable[1];
        // Any exception thrown on another thread is recorded here, so a failure while the user
        // info is held can be checked.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        CountDownLatch userInfo = new CountDownLatch(1);
        server.holds.put("GetUserInfo", userInfo);
        try {
            MembershipGradeActivity grade = launch(MembershipGradeActivity.class);
            ((PullToRefreshScrollView) grade.findViewById(R.id.membership_pull)).setRefreshing();
            ListView log = (ListView) grade.findViewById(R.id.list);
            waitFor(() -> log.getAdapter().getCount() == 20);
            Thread.sleep(200);
            assertNull(crash[0]);
            userInfo.countDown();
            // Once released, the user info fills in the next threshold and the dialog closes.
            waitFor(() -> text(grade, R.id.tv_level).equals("/600") && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            userInfo.countDown();
            server.holds.clear();
            // The default handler is reset so later tests do not record into this test's array.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
