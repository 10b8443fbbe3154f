/*
 * Describes one game notification, parsed once at construction. The created_at text is turned into
 * createdDate, which the two read methods then format as a short display time or convert to epoch
 * milliseconds. If parsing fails, createdDate stays null and those methods return null and 0.
 */
package br.com.valvoza.mobistar.model;

import android.text.TextUtils;
import android.text.format.DateUtils;

import br.com.valvoza.mobistar.App;
import br.com.valvoza.mobistar.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Notification {

    public int id;
    public String createdAt;
    public int amount;
    public int status;
    public String promoter;
    public String cover;
    public String title;
    /**
     * The constructor does not set answerTime, the popup and answer times or socket; they keep 0
     * or null until assigned directly.
     */
    public int answerTime;
    /**
     * Set only by the constructor from created_at; null when the text is null or does not match
     * the pattern.
     */
    public Date createdDate;
    public int points;
    public int extraLifePopupTime;
    public int eliminatePopupTime;
    public int correctAnswerTime;
    public int winnerPopupTime;
    public String socket;
    public int winnersPopupTime;
    /**
     * Starts as the text of an empty JSON object rather than null.
     */
    public String streaming = "{}";


    public Notification(int id, String created_at, int amount, int points, int status, String promoter, String cover, String title) {
        this.id = id;
        this.createdAt = created_at;
        this.amount = amount;
        this.points = points;
        this.status = status;
        this.promoter = promoter;
        this.cover = cover;
        this.title = title;

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        try {
            // Any parse failure, including a null created_at, is printed and leaves createdDate
            // null.
            createdDate = formatter.parse(created_at);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getFormattedTime() {

        if (createdDate == null) {
            return null;
        }

        // Today's notifications show only the time, such as 14:05, with no day label.
        if (DateUtils.isToday(createdDate.getTime())) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            format.setTimeZone(TimeZone.getDefault());

            return format.format(createdDate);
        } else {

            Calendar cal = Calendar.getInstance();
            cal.setTime(createdDate);

            // A createdDate one day ahead of now steps back onto today and gets the tr_tomorrow
            // label, joined to the time by a comma.
            cal.add(Calendar.DATE, -1);
            if (DateUtils.isToday(cal.getTime().getTime())) {
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                format.setTimeZone(TimeZone.getDefault());

                return String.format("%1$s, %2$s", App.getAppContext().getString(R.string.tr_tomorrow), format.format(createdDate));
            }

            // Any other day uses the default locale for the month name, so the text follows the
            // device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM - HH:mm");

            return sdf.format(createdDate);
        }
    }

    /**
     * Returns 0 when createdAt is null, empty or did not parse into createdDate. The result has no
     * millisecond part because the format stops at seconds.
     */
    public long getTimestampMillis() {
        long timestamp = 0;
        if (!TextUtils.isEmpty(createdAt) && createdDate != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone.getDefault());

                // round-trip through the local format to drop the zone offset
                String dateFormattedStr = formatter.format(createdDate);
                Date formattedDate = formatter.parse(dateFormattedStr);

                timestamp = formattedDate.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return timestamp;
    }
}
