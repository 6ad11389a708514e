/*
 * Keeps one Player per row of soundTable and plays sounds by ID. Each Player is loaded from a
 * resource named by the row's resource ID plus an extension picked by the type column. playSound
 * first stops and closes every player, then finds the row and checks Townsmen2.enabled. It stops
 * rows whose priority is not above the request, then creates, prefetches and starts the requested
 * player. stopSound and stopAll only stop players and leave them open. A player is created early
 * only when its preload column is 1.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/***
 * 声音资源管理器
 */
public class SoundManager {

    /**
     * 声音资源信息表
     * {声音ID, 资源ID, 是否预载入, 使用后是否保留, 声音播放类型（6:MIDI, 7:iMelody, 10:AMR）, 循环次数（-1:无限循环）, 0, 0, 优先级}
     * 播放时会停止优先级不高于它的其他声音
     */
    private byte[][] soundTable = {
            {0, 0, 0, 1, 6, 0, 0, 0, 0},
            {1, 1, 0, 1, 6, -1, 0, 0, 1},
            {2, 2, 0, 1, 6, 0, 0, 0, 2},
            {3, 3, 0, 1, 6, 0, 0, 0, 2},
            {4, 4, 0, 1, 6, 0, 0, 0, 3},
            {5, 5, 0, 1, 6, 0, 0, 0, 3},
            {6, 6, 0, 1, 6, 0, 0, 0, 3},
            {7, 7, 0, 1, 10, 0, 0, 0, 3},
            {8, 8, 0, 1, 10, 0, 0, 0, 3},
            {9, 9, 0, 1, 10, 0, 0, 0, 3},
            {10, 10, 0, 1, 10, 0, 0, 0, 3},
            {11, 11, 0, 1, 10, 0, 0, 0, 3},
            {12, 12, 0, 1, 10, 0, 0, 0, 3},
            {13, 13, 0, 1, 10, 0, 0, 0, 3},
            {14, 14, 0, 1, 10, 0, 0, 0, 3},
            {15, 15, 0, 1, 10, 0, 0, 0, 3},
            {16, 16, 0, 1, 10, 0, 0, 0, 3},
            {17, 17, 0, 1, 10, 0, 0, 0, 3},
            {18, 18, 0, 1, 10, 0, 0, 0, 3}
    };

    /**
     * Indexed like soundTable rows. A slot is null until created, and is reset to null when closed
     * in playSound or after starting a row whose keep column is 0.
     */
    Player[] players;  // 加载好的音源对象
    private int current;
    /**
     * startPlayer will not start another player while this one is STARTED. It starts at 0.
     */
    private int playingIndex;   // 最近开始播放的音频索引

    /***
     * 预加载
     */
    public void preload() {
        //声音资源预处理
        players = new Player[soundTable.length];
        for (int i = 0; i < soundTable.length; i++) {
            if (soundTable[i][2] == 1)
                createPlayer(i);
        }
    }

    // ------- public interface -------
    /**
     * 播放声音
     * @param sndId 声音ID
     */
    public void playSound(int sndId) {

        // The index is passed as a sound ID, which works because every row's ID equals its index.
        for (int i = 0; i < players.length; i++) {
            stopSound(i);
            // free memory
            if (players[i] != null) {
                players[i].close();
                players[i] = null;
            }
        }

        // An unknown ID gives -1 and the call returns without playing.
        current = indexOf(sndId);
        if (current < 0) return;

        // Row 1, the only row with loop count -1, is gated by enabled[1], and every other row by
        // enabled[0].
        if (current == 1) {
            if (!Townsmen2.enabled[1]) return;
        } else {
            if (!Townsmen2.enabled[0]) return;
        }

        for (int i = 0; i < players.length; i++) {
            // Example: requesting row 4 (priority 3) stops every other row, since no priority
            // exceeds 3. Requesting row 1 (priority 1) stops only row 0.
            if (soundTable[i][8] <= soundTable[current][8] && i != current) {
                stopSound(i);
            }
        }

        if (soundTable[current][2] == 1) {
            // 重新播放
            startPlayer(current);
        } else {
            // create player and start play
            createPlayer(current);
            // createPlayer prefetches, which startPlayer requires. If creation fails the slot
            // stays null and startPlayer does nothing.
            startPlayer(current);
        }
    }

    /**
     * 停止声音的播放
     * @param sndId 声音ID
     */
    public void stopSound(int sndId) {
        int index = indexOf(sndId);
        if (index < 0) return;
        stopPlayer(index);
    }

    /**
     * 停止播放所有声音
     */
    public void stopAll() {
        // Walks the rows from the last index down to 0.
        for (int i = soundTable.length; --i >= 0; ) {
            stopPlayer(i);
        }
    }

    // ------- private call -------
    /**
     * 停止音频文件的播放
     * @param index 音频在播放列表的编号
     */
    private void stopPlayer(int index) {
        // Only types 6, 7 and 10 map to players, and errors from stop are swallowed.
        switch (soundTable[index][4]) {
            case 6:
            case 7:
            case 10:
                if (players[index] != null) {
                    Player p = players[index];
                    try {
                        p.stop();
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * 创建音频文件对象
     * @param index 音频在播放列表的编号
     */
    private void createPlayer(int index) {
        // 目标未释放
        if (players[index] != null) {
            return;
        }
        String ext = null, type = null;
        switch (soundTable[index][4]) {
            case 6:
                ext = ".mid";
                type = "audio/midi";
                break;
            case 7:
                ext = ".iml";
                type = "audio/imelody";
                break;
            case 10:
                ext = ".amr";
                type = "audio/amr";
                break;
        }
        // The path is "/" + resource ID + extension, so row 7 loads "/7.amr" as audio/amr. A
        // failure in createPlayer leaves the slot null. A failure in prefetch leaves a player that
        // startPlayer skips because it is not PREFETCHED.
        if (players[index] == null && ext != null && type != null) {
            InputStream in = getClass().getResourceAsStream("/" + soundTable[index][1] + ext);
            try {
                players[index] = Manager.createPlayer(in, type);
                if (players[index] != null) players[index].prefetch();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 播放音频
     * @param index 音频在播放列表的编号
     */
    private void startPlayer(int index) {
        switch (soundTable[index][4]) {
            case 6:
                // repeat fall through...
            case 7:
                // repeat fall through...
            case 10:
                if (players[index] == null) {
                    break;
                }
                Player p = players[index];
                // state 300 -> PREFETCHED
                if (p.getState() != Player.PREFETCHED) {
                    break;
                }
                // 上一个音频仍在播放时不打断
                if (players[playingIndex] != null) {
                    if (players[playingIndex].getState() == Player.STARTED) {
                        break;
                    }
                }
                // set loop count
                if (soundTable[index][5] < 0) {
                    p.setLoopCount(-1);  // 循环播放
                } else {
                    p.setLoopCount(soundTable[index][5] + 1);
                }

                // begin playing...
                try {
                    p.start();
                    try {
                        // A failed rewind is ignored, and playingIndex is still updated.
                        p.setMediaTime(0);
                    } catch (Exception ex) {
                    }
                    playingIndex = index;
                } catch (Exception ex) {
                }
                // Dropping the reference means stopSound and stopAll can no longer reach this
                // player.
                if (soundTable[index][3] == 0) {
                    // 播放完毕后不保留
                    players[index] = null;
                }
                break;
        }
    }

    /**
     * 搜索查找播放列表索引
     * @param sndId 声音ID
     * @return 播放列表索引，未找到时返回 -1
     */
    private int indexOf(int sndId) {
        // The first row whose ID matches wins.
        for (int i = 0; i < soundTable.length; i++) {
            if (soundTable[i][0] == sndId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 声音管理器初始化
     */
    public SoundManager() {
        // players must exist before any play or stop call, and preload allocates it.
        this.preload();
    }
}
