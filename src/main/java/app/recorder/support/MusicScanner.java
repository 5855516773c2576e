/*
 * Queries the device media store for audio files sorted by title key and turns each row flagged as
 * music into a MusicRes with title, artist, file path and duration. A row whose title equals the
 * name of any entry in MusicManager's resource list is skipped, so those tracks are not listed
 * twice. Missing titles and artists are shown as "unknown". The result is null when the query
 * returns zero rows, an empty list when the cursor is null, and whatever was collected so far if
 * an exception is thrown midway.
 */
package app.recorder.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.myscreenrecorder.resources.MusicManager;

/**
 * 音乐扫描器,用于获取音乐相关信息
*/
public class MusicScanner
{
    /**
     * Used only to reach the ContentResolver.
     */
    private Context context;

    public MusicScanner(Context context)
    {
        this.context = context;
    }

    /**
     * builds a MusicRes object
     * @param musicName name of music
     * @param musicAutor autor of music
     * @param musicNativePath native path
     * @param musicTime music duration ,ms
     * @return a MusicRes object
     */
    private MusicRes buildMusicRes(String musicName , String musicAutor, String musicNativePath, long musicTime) {
        MusicRes res = new MusicRes();
        res.setMusicName(musicName);
        res.setMusicAuthor(musicAutor);
        res.setMusicNativePath(musicNativePath);
        res.setMusicTotalTime(musicTime);
        return res;
    }

    public List scanMusic()
    {
        List lstMusic = new ArrayList();

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;

        try{
            cursor =
                    cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null)
            {
                int count = cursor.getCount();
                if (count == 0)
                {
                    cursor.close();
                    // Zero rows gives null rather than an empty list, so callers must handle both.
                    return null;
                }

                if (cursor.moveToFirst())
                {
                    do
                    {
                        cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                        String title = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));

                        String artist = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                        String url = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));


                        // Read with getInt and widened to long; buildMusicRes takes it as
                        // milliseconds.
                        long duration = cursor.getInt(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

                        cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                        // IS_MUSIC is non-zero for music tracks and zero for other audio, which
                        // filters such rows out below.
                        int music = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));


                        // Fetched again for every row, and every bundled name is compared, since
                        // the loop does not stop at the first match.
                        List<MusicRes> list = MusicManager.getInstance().getResList();

                        // stays true while no bundled music has the same name
                        boolean isRepeat = true;
                        for (MusicRes musicRes: list){
                            String name = musicRes.getMusicName();
                            if(name.equals(title)){
                                isRepeat =false;
                            }
                        }
                        if( music!= 0 && isRepeat)
                        {
                            if(title.equals("<unknown>")||title.equals("")){
                                title = "unknown";
                            }

                            // The constant comes first, so a null artist skips this check and
                            // stays null.
                            if ("<unknown>".equals(artist) || "".equals(artist)){
                                artist = "unknown";
                            }
                            lstMusic.add(buildMusicRes(title,artist, url, duration));
                        }

                    } while (cursor.moveToNext());

                    // Closed here on the normal path; the catch block closes it when an exception
                    // ends the loop early.
                    cursor.close();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            // Closed only if still open, so a cursor already closed before the exception is not
            // closed twice.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return lstMusic;

    }

}
