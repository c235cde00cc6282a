// Stand-in for DBFlow's CalendarConverter (com.raizlabs.android.dbflow.converter, not served), under the name its
// caller uses: a Calendar is stored as its time in milliseconds.
package d.c.a.a.b;

import java.util.Calendar;

public class d_2 extends h<Long, Calendar> {

    @Override
    public Long a(Calendar model) {
        return model == null ? null : model.getTimeInMillis();
    }

    @Override
    public Calendar c(Long data) {
        if (data == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(data);
        return calendar;
    }
}
