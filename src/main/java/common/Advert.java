/*
 * Room entity for the stored ads, with every field public and mapped by column name. The put
 * window is kept as text so SQL can compare it as strings.
 */
package common;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the table ad_data.
 */
@Entity(tableName = "ad_data")
public class Advert {
    /**
     * The primary key, so an insert using REPLACE overwrites an earlier ad with the same id.
     */
    @PrimaryKey
    @ColumnInfo(name = "advert_id")
    public int advertId;

    @ColumnInfo(name = "advert_name")
    public String advertName;

    @ColumnInfo(name = "put_start_time")
    public String putStartTime;

    @ColumnInfo(name = "put_end_time")
    public String putEndTime;

    /**
     * Stored in the column files, not in a column named after the field.
     */
    @ColumnInfo(name = "files")
    public String imageUrl;

    @ColumnInfo(name = "app_redirect")
    public String redirectUrl;

    @ColumnInfo(name = "status")
    public int status;
}
