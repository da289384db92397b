package com.zendanor.AudysseyMultEq.core;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zendanor.AudysseyMultEq.AppTestSupport;
import com.zendanor.AudysseyMultEq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurveFilesTest {

    @Test
    public void tappingACurveTileOpensIt() throws Exception {
        Context context = AppTestSupport.startHost();
        AppTestSupport.addCurve(context, "Living room");
        MainActivity main = AppTestSupport.startAccepted().get();
        GridView grid = main.findViewById(R.id.curve_grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent[] opened = new Intent[1];
        AppTestSupport.waitFor(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(OpenDocumentActivity.class.getName(), opened[0].getComponent().getClassName());
        OpenDocumentActivity document = Robolectric.buildActivity(OpenDocumentActivity.class, opened[0]).setup().get();
        ListView menu = document.findViewById(R.id.open_document_listview);
        assertEquals(7, menu.getAdapter().getCount());
    }
}
