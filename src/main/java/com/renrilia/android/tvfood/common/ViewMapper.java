/*
 * Uses reflection to fill fields marked with @DeclareView, finding each view in a layout by the
 * annotation's id and wiring click listeners. inflatelayout inflates a layout and then maps it. A
 * click value of "this" makes the entity itself the listener, and any other non-blank value names
 * a declared field of the entity's class that holds an OnClickListener.
 */
package com.renrilia.android.tvfood.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Field;

public class ViewMapper {

    public static View inflatelayout(final Context context, Object entity, int R_id) {
        // The layout is inflated with no parent, so layout parameters on the XML root are not
        // applied.
        View layout = LayoutInflater.from(context).inflate(R_id, null);
        mapLayout(entity, layout);
        return layout;
    }

    // @DeclareView 필드에 뷰를 연결하고 click 값에 따라 클릭 리스너를 등록
    public static View mapLayout(Object entity, View layout) {

            Class cls = entity.getClass();
            // getDeclaredFields returns only this class's own fields, so annotated fields in a
            // superclass are not mapped.
            Field[] fields = cls.getDeclaredFields();

            for (Field field : fields) {
                DeclareView annotation = field.getAnnotation(DeclareView.class);
                if (annotation != null) {
                    // An id not found in the layout yields null, and null is then assigned to the
                    // field.
                    View view = layout.findViewById(annotation.id());
                    try {
                        field.setAccessible(true);

                        // A failure to assign is only printed, and the loop goes on to the next
                        // field.
                        field.set(entity, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String clickHanlder = annotation.click().trim();
                    if (clickHanlder.length() > 0) {
                        if (clickHanlder.equals("this")) {
                            // The entity must implement View.OnClickListener, or this cast throws
                            // ClassCastException. A null view here throws NullPointerException.
                            view.setOnClickListener((View.OnClickListener) entity);
                        } else {
                            try {
                                // The listener field is looked up in this class whatever its
                                // access; a name that isn't there throws to the caller.
                                Field handler = cls.getDeclaredField(clickHanlder);
                                handler.setAccessible(true);
                                view.setOnClickListener((View.OnClickListener) handler.get(entity));
                            } catch (Exception e) {
                                // This also wraps a field value that is not a listener, and a view
                                // that was not found.
                                throw new IllegalArgumentException("click: " + clickHanlder, e);
                            }
                        }
                    }
                }
            }

        return layout;
    }
}
