/*
 * Static helpers shared by the main screen tests: they start the activity, wait out the
 * first-start downloads, switch pager pages, bind list rows, read texts, find buttons and answer
 * the latest dialog. Rows are made by creating and binding a new view holder from the adapter
 * rather than through layout, so every position can be read whether or not it is on screen. A
 * settle follows each page switch and dialog click, so UI work they queue has run before the next
 * read.
 */
package selvira.jlaw.activities.standard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import selvira.jlaw.R;
import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.TestSupport;

/**
 * What the tests of the main screen share: starting it, reading and clicking the rows of the
 * visible list, answering its dialogs.
 */
final class StandardScreen {
    static final String[] FIRST_START_BOOKS = {"BGB", "PatG", "StGB", "UrhG", "UWG"};

    private StandardScreen() {
    }

    static StandardActivity start() {
        return Robolectric.buildActivity(StandardActivity.class).setup().get();
    }

    /** A fresh installation, after the law list and the first-start books have arrived. */
    static StandardActivity firstStart() {
        StandardActivity activity = start();
        ApplicationController c = activity.applicationController;
        // start() returns before the law list download and migration end, so this polls until both
        // flags are clear.
        TestSupport.waitFor(() -> !c.lawListDownloadInProgress && !c.migrateInProgress);
        return activity;
    }

    /** Makes the next start a later one (no migration). */
    static void notFirstStart() {
        // commit() writes synchronously, so the flag is stored before the activity reads it on
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("START_ON_INSTALL_V2", false).commit();
    }

    static RecyclerView page(StandardActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.container);
        // Passing false switches without scrolling animation.
        pager.setCurrentItem(position, false);
        TestSupport.settle(50);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // Once the pager has built the page, instantiateItem returns the fragment already made for
        // that position, so its view is the list on screen.
        Fragment fragment = (Fragment) adapter.instantiateItem(pager, position);
        return fragment.getView().findViewById(R.id.standard_book_list);
    }

    /** Binds the list's row at position as the list would and returns its view. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Raw types let one helper bind the rows of any adapter; hence the warning suppression.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static View row(RecyclerView list, String idStart) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // The match is on the start of the id text, so "StGB" finds a row whose id goes on
            // after the label.
            if (text(row, R.id.id).startsWith(idStart)) {
                return row;
            }
        }
        // The failure lists every id on the page, which shows what the list held instead.
        throw new AssertionError("no row " + idStart + " in " + ids(list));
    }

    static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            ids.add(text(row(list, i), R.id.id));
        }
        return ids;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestSupport.settle(20);
    }

    static void answerYes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Searches the tree depth-first and returns the first Button whose text equals the given one
     * exactly, or null.
     */
    static View button(View view, String text) {
        if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a visible TextView in the view tree shows text containing the given one. */
    static boolean shows(View view, String text) {
        // A view that is not visible hides its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
