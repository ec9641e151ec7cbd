package com.renrilia.android.tvfood;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void introOpensMainWhoseFirstTabListsRestaurants() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        TextView title = list.getChildAt(1).findViewById(R.id.shopTitle);
        assertTrue(title.getText().length() > 0);
    }
}
