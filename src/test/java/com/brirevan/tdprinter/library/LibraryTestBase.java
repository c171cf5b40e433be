package com.brirevan.tdprinter.library;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.AppTestBase;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A logged-out session with the model-library picker at its first entries, and the lists the library tests read. */
public abstract class LibraryTestBase extends AppTestBase {

    @Before
    public void resetPicker() {
        AppContext.parentDirPosition = 0;
        AppContext.childDirPosition = 0;
    }

    /** Idles the main looper until the condition holds; replies come on OkHttp's threads. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(10, condition);
    }

    /** A row of a list laid out at its full height, so that every row is bound. */
    protected static View row(RecyclerView list, int position) {
        return row(list, position, View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
    }

    /** The texts of one view id over every row of a list. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
