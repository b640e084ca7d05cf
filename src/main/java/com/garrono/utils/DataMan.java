/*
 * Holds process-wide state shared between screens through a lazily created singleton: the tape
 * being edited and the songs picked for it, cached tag, genre, artist and music tab lists with
 * their init flags, tracked activities and an exit flag. Setters keep the caller's list
 * references, and setTapeMusicEdit resets every tab cache at once. It also looks songs up by title
 * in the app database and checks whether a song's file name appears on external storage, either in
 * the root folder only or by a recursive search whose result is kept in a field.
 */
package com.garrono.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Song;
import com.garrono.models.Tag;
import com.garrono.models.Tape;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DataMan {
    private static final String TAG = "===== DataMan =====";

    /**
     * Synchronized so concurrent first calls create one instance; every later call returns the
     * same object held in DataManInstance.
     */
    public static synchronized DataMan getInstance() {
        if (DataManInstance == null) {
            DataManInstance = new DataMan();
        }

        return DataManInstance;
    }

    Activity mMenuActivity = null;
    boolean mAppExit = false;
    /**
     * Must be set through setCurActivity before isMusicExist is called, since that method takes
     * its content resolver from this activity.
     */
    Activity mCurActivity = null;

    // 테이프에 편집할 음악들을 추가하기 위해 현재 Edit 작업을 하는중인지를 나타내는 전역변수
    private boolean isTapeMusicEdit = false;
    private Tape mEditTape;
    /**
     * Keyed by song id and created on the first addEditTapeMusic call, so getEditTapeMusic returns
     * null until then.
     */
    private HashMap<Long, Song> mSelectedSongs = null;

    // 음악 추가 화면 TagTab 에 관한 변수들
    private boolean bTagTabInit = false;
    private List<Tag> listTapeEditMusicTag = null;
    private List<Song> listTapeEditMusicSong = null;

    // 음악 추가 화면 GenreTab 에 관한 변수들
    private boolean bGenreTabInit = false;
    private List<Tag> listTapeEditMusicGenre = null;
    private List<Song> listTapeEditMusicGenreSong = null;

    // 음악 추가 화면 ArtistTab 에 관한 변수들
    private boolean bArtistTabInit = false;
    private List<Song> listTapeEditArtist = null;
    private List<Song> listTapeEditMusicArtistSong = null;

    // 음악 추가 화면 MusicTab 에 관한 변수들
    private boolean bMusicTabInit = false;
    private List<Song> listTapeEditMusicTabSong = null;

    // 외부 음악 파일 검색시 결과 파일 경로를 저장할 전역변수
    private String resultSearchMusicPath = "";

    /**
     * Starts or ends an edit session for the given tape and drops every tab cache so each tab
     * reloads on next use. Lists are cleared before being nulled, so a list a caller got from a
     * getter and still holds is emptied too, because the setters keep the caller's references. The
     * selected-song map is left as it is.
     */
    public void setTapeMusicEdit(boolean _edit, Tape _curTape) {
        mEditTape = _curTape;
        isTapeMusicEdit = _edit;

        bTagTabInit = false;
        if (listTapeEditMusicTag != null)
            listTapeEditMusicTag.clear();
        listTapeEditMusicTag = null;
        if (listTapeEditMusicSong != null)
            listTapeEditMusicSong.clear();
        listTapeEditMusicSong = null;

        bGenreTabInit = false;
        if (listTapeEditMusicGenre != null)
            listTapeEditMusicGenre.clear();
        listTapeEditMusicGenre = null;
        if (listTapeEditMusicGenreSong != null)
            listTapeEditMusicGenreSong.clear();
        listTapeEditMusicGenreSong = null;

        bArtistTabInit = false;
        if (listTapeEditArtist != null)
            listTapeEditArtist.clear();
        listTapeEditArtist = null;
        if (listTapeEditMusicArtistSong != null)
            listTapeEditMusicArtistSong.clear();
        listTapeEditMusicArtistSong = null;

        bMusicTabInit = false;
        if (listTapeEditMusicTabSong != null)
            listTapeEditMusicTabSong.clear();
        listTapeEditMusicTabSong = null;
    }

    public Tape getEditTape() {
        return mEditTape;
    }

    public boolean isTapeMusicEdit() {
        return isTapeMusicEdit;
    }

    /**
     * Stores the reference itself, not a copy, so the list stays shared with the caller until
     * setTapeMusicEdit clears it.
     */
    public void setTagTabTagList(List<Tag> _tags) { listTapeEditMusicTag = _tags; }

    public List<Tag> getTagTabTagList() {
        return listTapeEditMusicTag;
    }

    public void setTagTabSongList(List<Song> _songs) { listTapeEditMusicSong = _songs; }

    public List<Song> getTagTabSongList(){
        return listTapeEditMusicSong;
    }

    public void setTagTabInit(boolean bInit){
        bTagTabInit = bInit;
    }

    public boolean isTagTabInit(){
        return bTagTabInit;
    }

    public void addEditTapeMusic(Song _song) {
        if (mSelectedSongs == null) {
            mSelectedSongs = new HashMap<>();
        }

        // A song whose id is already present replaces the earlier entry, so each id appears once.
        mSelectedSongs.put(_song.getId(), _song);
    }

    /**
     * Returns the live map itself, so changes the caller makes show up here too.
     */
    public HashMap<Long, Song> getEditTapeMusic(){
        return mSelectedSongs;
    }


    public void setGenreTabInit(boolean bInit){
        bGenreTabInit = bInit;
    }

    public boolean isGenreTabInit(){
        return bGenreTabInit;
    }

    public void setGenreTabTagList(List<Tag> _genres) { listTapeEditMusicGenre = _genres; }

    public List<Tag> getGenreTabTagList() {
        return listTapeEditMusicGenre;
    }

    public void setGenreTabSongList(List<Song> _songs) { listTapeEditMusicGenreSong = _songs; }

    public List<Song> getGenreTabSongList(){
        return listTapeEditMusicGenreSong;
    }

    public void setArtistTabInit(boolean bInit){
        bArtistTabInit = bInit;
    }

    public boolean isArtistTabInit(){
        return bArtistTabInit;
    }

    public void setArtistTabArtistList(List<Song> _artist) { listTapeEditArtist = _artist; }

    public List<Song> getArtistTabArtistList() {
        return listTapeEditArtist;
    }

    public void setArtistTabSongList(List<Song> _songs) { listTapeEditMusicArtistSong = _songs; }

    public List<Song> getArtistTabSongList(){
        return listTapeEditMusicArtistSong;
    }

    public void setMusicTabInit(boolean bInit) {
        bMusicTabInit = bInit;
    }

    public boolean isMusicTabInit(){
        return bMusicTabInit;
    }

    public void setMusicTabSongList(List<Song> _songs) { listTapeEditMusicTabSong = _songs; }

    public List<Song> getMusicTabSongList(){
        return listTapeEditMusicTabSong;
    }


    /**
     * @return Current date and time as String
     */
    public String getDateTime() {
        // The pattern gives a four-digit year, two-digit month and day and a 24-hour clock,
        // formatted with the device's default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Linear scan of every song the database returns, matching on exact, case-sensitive title; the
     * first equal title ends the loop.
     */
    public boolean isExistMusic(Song song) {
        boolean bExist = false;
        List<Song> listSong = GarroNoApp.mDataBase.getSongsList();
        for(Song _local_song : listSong) {
            if(song.getTitle().equals(_local_song.getTitle())) {
                bExist = true;
                break;
            }
        }

        return bExist;
    }

    /**
     * Same title match as isExistMusic, but returns the first matching database song, or null when
     * no title matches.
     */
    public Song getCompareLocalSong(Song song) {
        Song resultSong = null;

        List<Song> listSong = GarroNoApp.mDataBase.getSongsList();
        for(Song _local_song : listSong) {
            if(song.getTitle().equals(_local_song.getTitle())) {
                resultSong = _local_song;
                break;
            }
        }

        return resultSong;
    }

    public void setMenuActivity(Activity menuActivity) {
        Log.d("DataMan", "!!!!!! call setMenuActivity !!");
        mMenuActivity = menuActivity;
    }

    public Activity getMenuActivity(){
        return mMenuActivity;
    }

    public void setAppExitFlag(boolean bEnd) {
        mAppExit = bEnd;
    }

    public boolean isAppExit() {
        return mAppExit;
    }

    public void setCurActivity(Activity _activity) {
        mCurActivity = _activity;
    }

    // Song 객체에 해당하는 음악파일이 외부 저장소 최상위 폴더에 존재하는지 체크하는 함수
    public boolean isMusicFile(Song playSong) {
        boolean bFound = false;

        if (playSong.getData() != null) {
            // Only the file name is compared: data "/storage/music/a.mp3" splits on "/" and the
            // last segment "a.mp3" is kept.
            String[] data = playSong.getData().split("/");
            String strFileName = data[data.length-1];
            Log.d("DataMan", "^^^^^^ isMusicFile song strFileName : " + strFileName);

            // Lists only the direct entries of the external storage root, so a file inside a
            // subfolder is not found here; listFiles returns null when the folder can't be read,
            // which gives false.
            File []file = Environment.getExternalStorageDirectory().listFiles();
            if (file == null) {
                return bFound;
            }

            for (int i=0; i < file.length; i++) {
                if (file[i].getName().equals(strFileName)) {
                    bFound = true;
                    Log.d("DataMan", "^^^^^^ isMusicFile song find!! file path : " + file[i].getPath());
                    return true;
                }
            }
        }
        return bFound;
    }

    /**
     * Depth-first search from dir that leaves the first full path whose name matches in
     * resultSearchMusicPath, or an empty string when nothing matches; read it with
     * getSearchMusicPath afterwards.
     */
    public void searchMusic(File dir, Song playSong) {
        // Reset at the start of every call, recursive ones included; a found path is not lost
        // because the caller's loop stops as soon as a subfolder call sets it.
        resultSearchMusicPath = "";
        File []files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files)
        {
            if (file.isFile() && isMusic(file, playSong)) {
                Log.d("DataMan", "^^^^^^ isMusicFile song find!! file path : " + file.getPath());
                resultSearchMusicPath = file.getPath();
                break;
            } else if (file.isDirectory())
            {
                searchMusic(file.getAbsoluteFile(), playSong);
                // 하위 폴더에서 찾았으면 이후 검색이 결과를 지우지 않도록 중단
                if (!resultSearchMusicPath.isEmpty()) {
                    break;
                }
            }
        }
    }

    /**
     * Compares a file's name with the last "/" segment of the song's data path, the same rule
     * isMusicFile uses.
     */
    private boolean isMusic(File file, Song playSong) {
        String[] data = playSong.getData().split("/");
        String strFileName = data[data.length-1];
        boolean is = false;

        if (file.getName().equals(strFileName))
            is = true;

        return is;
    }

    public String getSearchMusicPath() {
        return  resultSearchMusicPath;
    }

    /**
     * Queries the data column for the given content uri and returns true only when the first row's
     * path exists on disk; a null cursor or an empty result gives false. The cursor is closed on
     * each path that opened one.
     */
    public boolean isMusicExist(Uri _uri) {
        ContentResolver cr = mCurActivity.getContentResolver();
        String[] projection = { MediaStore.Audio.AudioColumns.DATA };
        Cursor cur = cr.query(_uri, projection, null, null, null);
        if (cur != null) {
            if (cur.moveToFirst()) {
                String filePath = cur.getString(0);
                if (new File(filePath).exists()) {
                    cur.close();
                    return true;
                }
            }
            cur.close();
        }

        return false;
    }

    /**
     * Runs the recursive search over all of external storage through the singleton, then reads
     * back the stored path; an empty path means not found.
     */
    public boolean isExternalMusicExist(Song _song) {
        DataMan.getInstance().searchMusic(new File(Environment.getExternalStorageDirectory().getPath()), _song);
        String strFilePath = DataMan.getInstance().getSearchMusicPath();

        if(strFilePath.isEmpty()){
            return false;
        }else{
            return true;
        }
    }


    /**
     * Created lazily by getInstance and kept in this static field from then on.
     */
    private static DataMan DataManInstance;
}
