/*
 * Room queries on ad_data: emptying the table, inserting a batch that replaces rows with the same
 * advert_id, and listing the ads whose put window contains a time, compared as text.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import common.Advert;

@Dao
public interface AdDao {

    // the ads whose put window holds the given "yyyy-MM-dd HH:mm:ss" time
    @Query("SELECT * FROM ad_data WHERE put_start_time <= :time AND put_end_time >= :time")
    List<Advert> queryAds(String time);

    @Query("DELETE FROM ad_data")
    void clear();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Advert> ads);
}
