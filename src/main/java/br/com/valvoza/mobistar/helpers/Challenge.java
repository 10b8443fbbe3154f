/*
 * Gson data holder for a challenge record. Each field is filled from the JSON key named in its
 * SerializedName annotation, and only the id and the name are exposed through getters.
 */
package br.com.valvoza.mobistar.helpers;

import com.google.gson.annotations.SerializedName;

public class Challenge {
    /**
     * Every value, including dates, counts and the editable flag, is kept as a String, so any
     * parsing is left to the caller.
     */
    @SerializedName("end_date")
    private String endDate;

    @SerializedName("html_file")
    private String htmlFile;

    @SerializedName("total_winner_clan")
    private String totalWinnerClan;

    @SerializedName("logo_url")
    private String logoUrl;

    @SerializedName("description")
    private String description;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("is_editable")
    private String isEditable;

    @SerializedName("type")
    private String type;

    @SerializedName("completed_at")
    private String completedAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("total_winner_player")
    private String totalWinnerPlayer;

    @SerializedName("started_at")
    private String startedAt;

    @SerializedName("id")
    private String id;

    @SerializedName("full_name")
    private String fullName;

    @SerializedName("status")
    private String status;

    @SerializedName("start_date")
    private String startDate;

    @SerializedName("logo")
    private String logo;

    public String getId ()
    {
        return id;
    }

    public String getName ()
    {
        return name;
    }

    /**
     * Prints every field under its JSON key name, not its Java name, inside a "ClassPojo [...]"
     * wrapper. A field that was never set prints as null.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [end_date = "+endDate+", html_file = "+htmlFile+", total_winner_clan = "+totalWinnerClan+", logo_url = "+logoUrl+", description = "+description+", created_at = "+createdAt+", is_editable = "+isEditable+", type = "+type+", completed_at = "+completedAt+", updated_at = "+updatedAt+", user_id = "+userId+", name = "+name+", total_winner_player = "+totalWinnerPlayer+", logo = "+logo+", started_at = "+startedAt+", id = "+id+", status = "+status+", start_date = "+startDate+"]";
    }
}
