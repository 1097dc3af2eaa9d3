/*
 * Routes touch, trackball, tilt and key input from a GLES 2 surface into static native calls, and
 * forwards point balances reported through callbacks. onTouchEvent decodes each event and matches
 * every pointer to one of at most four tracked slots by nearest raw position. touchHandlePoint
 * then scales the position into a fixed 960x640 space, optionally smooths it, and reports press,
 * move or release to native code. Slots stay packed in rows 0 to m_touchCount-1, and initTouchVars
 * resets every piece of that shared state. Keys map to small ids whose held state blocks
 * auto-repeat before reaching native code.
 */
package com.quanenia.champman16;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class DemoGLSurfaceView extends GLSurfaceView {
    /**
     * Supplies the screen offset, scale and frame counter used to convert touches, and holds the
     * activity used when back goes unhandled.
     */
    public DemoRenderer mRenderer;
    /**
     * Column indexes into each row of m_touchPts: current, start and raw positions with their
     * frame ticks, the 16.16 fixed-point filtered position, the id sent to native code and a
     * stillness counter; PNT_SIZE is the row width.
     */
    private static final int PNT_CX = 0;
    private static final int PNT_CY = 1;
    private static final int PNT_CT = 2;
    private static final int PNT_SX = 3;
    private static final int PNT_SY = 4;
    private static final int PNT_ST = 5;
    private static final int PNT_RAWX = 6;
    private static final int PNT_RAWY = 7;
    private static final int PNT_ID = 8;
    private static final int PNT_FCX = 9;
    private static final int PNT_FCY = 10;
    private static final int PNT_CX2 = 11;
    private static final int PNT_CY2 = 12;
    private static final int PNT_NOMOVE = 13;
    private static final int PNT_PID = 14;
    /**
     * A press arriving while four points are tracked is dropped in touchHandlePoint.
     */
    private static final int TOUCH_MAX = 4;
    private static final int PNT_SIZE = 15;
    private static final int PHASE_PRESS = 0;
    private static final int PHASE_MOVE = 1;
    private static final int PHASE_RELEASE = 3;
    private static final int PHASE_CANCEL = 4;
    /**
     * Number of occupied rows in m_touchPts; touchRemove keeps them packed from row 0.
     */
    private int m_touchCount = 0;
    private int[][] m_touchPts;
    /**
     * When true, moves are blended toward the previous filtered position; nothing in this class
     * sets it, so moves pass through as is.
     */
    private boolean m_touchFiltering = false;
    /**
     * Pointer ids whose up event is swallowed; only the first m_pidsIgnoreCount entries are valid.
     */
    private int[] m_pidsIgnore;
    private int m_pidsIgnoreCount;
    /**
     * Pool of x,y pairs, two ints per slot for TOUCH_MAX slots, filled by touchPoolAddPoint up to
     * m_apIndex.
     */
    private int[] m_touchPoints;
    private int m_apIndex;
    /**
     * Without multi-touch only one pointer is read and each event pauses the thread for up to 100
     * ms.
     */
    private boolean m_hasMultiTouch;
    /**
     * Monitor the single-touch path waits on; a notify on it ends the wait early.
     */
    public static Object touchThrottleLock = new Object();

    /**
     * Key ids passed to nativeProjectKey and used to index m_key_state, which KEY_ID_NUM sizes.
     */
    private static final int KEY_ID_A = 0;
    private static final int KEY_ID_B = 1;
    private static final int KEY_ID_C = 2;
    private static final int KEY_ID_BACK = 3;
    private static final int KEY_ID_A_FLIP = 4;
    private static final int KEY_ID_B_FLIP = 5;
    private static final int KEY_ID_C_FLIP = 6;
    private static final int KEY_ID_UP = 7;
    private static final int KEY_ID_DOWN = 8;
    private static final int KEY_ID_LEFT = 9;
    private static final int KEY_ID_RIGHT = 10;
    private static final int KEY_ID_MENU = 11;
    private static final int KEY_ID_NUM = 12;
    /**
     * True while a key is held, so repeated onKeyDown calls for the same id are not resent.
     */
    private boolean m_key_state[] = new boolean[KEY_ID_NUM];
    /**
     * Size of the touch coordinate space that raw pixels are scaled into.
     */
    public int m_tScreenW = 960;
    public int m_tScreenH = 640;
    /**
     * Balance held until a spend response forwards it to native code; zero means nothing is
     * pending.
     */
    private int m_tapjoyPointsPending = 0;

    public DemoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_touchPts = new int[TOUCH_MAX][PNT_SIZE];
        this.m_touchPoints = new int[8];
        this.m_pidsIgnore = new int[TOUCH_MAX];
        this.m_pidsIgnoreCount = 0;
        this.m_apIndex = 0;
        // Build.VERSION.SDK is the API level as a string; level 5 (Eclair) and later get the
        // pointer-index calls.
        int apiLevel = Integer.parseInt(Build.VERSION.SDK);
        this.m_hasMultiTouch = (apiLevel >= Build.VERSION_CODES.ECLAIR);
        // GLSurfaceView needs the GLES version set before setRenderer is called, so this order
        // must stay.
        setEGLContextClientVersion(2);
        mRenderer = new DemoRenderer();
        setRenderer(mRenderer);
        setFocusableInTouchMode(true);
        nativeProjectOneTimeInit();
    }
    
    public void setActivity(GameActivity main) {
        // Must be set before a back key that native code does not consume, since that path calls
        // moveTaskToBack on this activity.
        mRenderer.m_main = main;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Clears the static flag on DemoRenderer after the base class has torn the surface down.
        DemoRenderer.m_surfaceCreated = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The low byte holds the action code; the pointer index bits above it are stripped here.
        int code = action & MotionEvent.ACTION_MASK;
        int pid;
        // The pointer index of a secondary pointer going up or down sits above the action code.
        if (code == MotionEvent.ACTION_POINTER_DOWN) {
            // pid here is a pointer index, not a pointer id. Only the matching index acts, and a
            // new press always takes the next free slot.
            pid = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            int pcount = this.touchGetPointerCount(event);
            for (int i = 0; i < pcount; i++) {
                if (i == pid) {
                    if (this.needToIgnore(this.touchGetPointerId(event, i),
                            this.touchGetX(event, i), this
                                    .touchGetY(event, i)) == true)
                        break;
                    this.touchHandlePoint(this.m_touchCount, 0, this.touchGetX(
                            event, i), this.touchGetY(event, i), 0);
                }
            }
        } else if (code == MotionEvent.ACTION_POINTER_UP) {
            pid = (action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            int pcount = this.touchGetPointerCount(event);
            for (int i = 0; i < pcount; i++) {
                if (i == pid) {
                    if (!this.inIgnoreList(this.touchGetPointerId(event, i))) {
                        // The slot is located by nearest last raw position; a pointer that was
                        // ignored at press only has its id dropped from the ignore list.
                        this.touchHandlePoint(this.touchFind(this.touchGetX(
                                event, i), this.touchGetY(event, i)),
                                PHASE_RELEASE, 0, 0, 0);
                    } else
                        this.removeFromIgnoreList(this.touchGetPointerId(event,
                                i));
                }
            }
        } else if (code == MotionEvent.ACTION_DOWN) {
            // First finger down: every reported pointer opens a new slot unless it is filtered
            // out.
            int pcount = this.touchGetPointerCount(event);
            for (int i = 0; i < pcount; i++) {
                if (this.needToIgnore(this.touchGetPointerId(event, i),
                        this.touchGetX(event, i), this.touchGetY(event, i)) == true)
                    continue;
                this.touchHandlePoint(this.m_touchCount, 0, this.touchGetX(
                        event, i), this.touchGetY(event, i), 0);
            }
        } else if (code == MotionEvent.ACTION_MOVE) {
            // The slot nearest pointer 0 is found, and pointer 1 is taken to be the other slot of
            // its pair via XOR 1 (0 with 1, 2 with 3). If pointer 0 is nearest slot 1, pointer 1
            // updates slot 0.
            int idxs[] = { 0, 0 };
            idxs[0] = this.touchFind(this.touchGetX(event, 0),
                    this.touchGetY(event, 0));
            idxs[1] = idxs[0] ^ 0x01;
            int pcount = this.touchGetPointerCount(event);
            // Only the first two pointers are tracked for movement
            for(int i = 0;i < pcount && i < idxs.length;i++) {
                if(!this.inIgnoreList(this.touchGetPointerId(event, i))) {
                    this.touchHandlePoint(idxs[i], PHASE_MOVE,
                            this.touchGetX(event, i), this.touchGetY(event, i), 0);
                }
            }
        } else if (code == MotionEvent.ACTION_UP) {
            // Last pointer up: each reported pointer releases its nearest slot.
            int pcount = this.touchGetPointerCount(event);
            for (int i = 0; i < pcount; i++) {
                if(!this.inIgnoreList(this.touchGetPointerId(event, i))) {
                    this.touchHandlePoint(this.touchFind(this.touchGetX(event, i),
                            this.touchGetY(event, i)), PHASE_RELEASE, 0, 0, 0);
                } else {
                    this.removeFromIgnoreList(this.touchGetPointerId(event, i));
                }
            }
        } else if (code == MotionEvent.ACTION_CANCEL) {
            // Releases from the highest slot down, so touchRemove never has to shift a row that is
            // still waiting; release ignores coordinates, so zeros are passed. The ignore list is
            // then cleared.
            for (int i = this.m_touchCount - 1; i >= 0; i--) {
                this.touchHandlePoint(i, PHASE_RELEASE, 0, 0, 0);
            }
            this.m_pidsIgnoreCount = 0;
        }
        // Before API 5 the UI thread waits up to 100 ms per event, which limits how fast touch
        // events are delivered.
        if (!m_hasMultiTouch) {
            synchronized (DemoGLSurfaceView.touchThrottleLock) {
                try {
                    DemoGLSurfaceView.touchThrottleLock.wait(100);
                } catch (InterruptedException ignore) {
                }
            }
        }
        // Returning true consumes every touch event so later moves and ups keep arriving.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        nativeProjectTrackball(event.getX(), event.getY());
        return true;
    }

    public void setOrientation(float x, float y, float z) {
        // Acceleration is scaled by -0.1, which flips its sign: x=9.8 sends -0.98.
        float f = -0.1f;
        DemoGLSurfaceView.nativeProjectSetAcceleration(f * x, f * y, f * z);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the base class so the system still adjusts volume.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return super.onKeyDown(keyCode, event);
		}
		int id = keyCodeToId(keyCode);

		// Unmapped keys are consumed and dropped.
		if (id < 0) 
			return true;
		else if (id == KEY_ID_BACK && event.getRepeatCount() > 0) {
			System.out.println("Repeat");
		} else if (this.m_key_state[id] == false) {
			this.m_key_state[id] = true;
			// A false result means native code did not use the key; for back, the task is then
			// moved to the background rather than finished.
			if (DemoGLSurfaceView.nativeProjectKey(id, 1) == false) {
				if (id == KEY_ID_BACK) {
					mRenderer.m_main.moveTaskToBack(true);
				}
			}
		}
		return true;
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int id = this.keyCodeToId(keyCode);
        if (id < 0)
            return super.onKeyUp(keyCode, event);
        // Clears held state even if onKeyDown never set it, then reports the release with down=0.
        this.m_key_state[id] = false;
        DemoGLSurfaceView.nativeProjectKey(id, 0);
        return true;
    }

    /**
     * Zeroes every slot, pool entry and ignore entry along with all counters; points held before
     * the call get no release afterwards.
     */
    public void initTouchVars() {
        for (int i = 0; i < TOUCH_MAX; i++) {
            this.m_touchPoints[i * 2 + 0] = 0;
            this.m_touchPoints[i * 2 + 1] = 0;
            for (int j = 0; j < PNT_SIZE; j++)
                this.m_touchPts[i][j] = 0;
            this.m_pidsIgnore[i] = 0;
        }
        this.m_pidsIgnoreCount = 0;
        this.m_touchCount = 0;
        this.m_apIndex = 0;
    }

    private boolean inIgnoreList(int pid) {
        for (int i = 0; i < this.m_pidsIgnoreCount; i++) {
            if (this.m_pidsIgnore[i] == pid)
                return true;
        }
        return false;
    }

    /**
     * Removes only the first match and shifts later entries down by one to keep the list packed;
     * an absent id leaves the list unchanged.
     */
    private void removeFromIgnoreList(int pid) {
        for (int i = 0; i < this.m_pidsIgnoreCount; i++) {
            if (this.m_pidsIgnore[i] == pid) {
                for (int j = i; j < (this.m_pidsIgnoreCount - 1); j++) {
                    this.m_pidsIgnore[j] = this.m_pidsIgnore[j + 1];
                }
                this.m_pidsIgnoreCount--;
                break;
            }
        }
    }

    private boolean needToIgnore(int pid, int x, int y) {
        // No pointer is filtered out
        return false;
    }

    /**
     * Shifts the rows above point down by one to keep slots packed; with count 3, removing 0 moves
     * row 1 to 0 and row 2 to 1. With count 0 nothing happens.
     */
    private void touchRemove(int point) {
        if (this.m_touchCount > 0) {
            this.m_touchCount--;
            for (int i = point; i < this.m_touchCount; i++) {
                for (int j = 0; j < PNT_SIZE; j++)
                    this.m_touchPts[i][j] = this.m_touchPts[i + 1][j];
            }
        }
    }

    /**
     * Points past TOUCH_MAX in one batch are dropped until m_apIndex is reset.
     */
    private void touchPoolAddPoint(int x, int y) {
        if (this.m_apIndex < TOUCH_MAX) {
            this.m_touchPoints[this.m_apIndex * 2 + 0] = x;
            this.m_touchPoints[this.m_apIndex * 2 + 1] = y;
            this.m_apIndex++;
        }
    }

    private void touchPoolSendPoints(int count) {
        if (this.m_apIndex > 0) {
        }
        this.m_apIndex = 0;
    }

    /**
     * Squared Euclidean distance in raw pixels from the slot's last raw position, enough for
     * comparisons without a square root; an offset of (3,4) gives 25.
     */
    private int touchFindDistance(int n, int x, int y) {
        return (((x - (this.m_touchPts[n][PNT_RAWX])) * (x - (this.m_touchPts[n][PNT_RAWX]))) + ((y - (this.m_touchPts[n][PNT_RAWY])) * (y - (this.m_touchPts[n][PNT_RAWY]))));
    }

    private int touchFindXDistance(int n, int x) {
        return (x - (this.m_touchPts[n][PNT_RAWX])) * (x - (this.m_touchPts[n][PNT_RAWX]));
    }

    /**
     * Returns the slot nearest (x,y), and ties keep the lower index. With no tracked points it
     * still returns 0 and reads whatever row 0 holds.
     */
    private int touchFind(int x, int y) {
        int n = 0;
        int i;
        int di = this.touchFindDistance(n, x, y);
        for (i = 1; i < this.m_touchCount; i++) {
            // Check by distance
            int nd = this.touchFindDistance(i, x, y);
            if (nd < di) {
                di = nd;
                n = i;
            }
        }
        return n;
    }

    /**
     * Several keys share an id: space and back both give KEY_ID_BACK, i/o/p give A/B/C, and d/s/a
     * give their flip variants. Every other key, directions included, gives -1.
     */
    private int keyCodeToId(int keyCode)
    {
        int id = -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_SPACE:
            id = KEY_ID_BACK;
            break;
        case KeyEvent.KEYCODE_I:
            id = KEY_ID_A;
            break;
        case KeyEvent.KEYCODE_D:
            id = KEY_ID_A_FLIP;
            break;
        case KeyEvent.KEYCODE_O:
            id = KEY_ID_B;
            break;
        case KeyEvent.KEYCODE_S:
            id = KEY_ID_B_FLIP;
            break;
        case KeyEvent.KEYCODE_P:
            id = KEY_ID_C;
            break;
        case KeyEvent.KEYCODE_A:
            id = KEY_ID_C_FLIP;
            break;
        case KeyEvent.KEYCODE_MENU:
            id = KEY_ID_MENU;
            break;
        case KeyEvent.KEYCODE_BACK:
        	id = KEY_ID_BACK;
            break;
        }
        return id;
    }

    public int touchGetPointerCount(MotionEvent event) {
        // Without multi-touch there is a single pointer with id 0, whose position comes from
        // getX/getY truncated to int.
        return this.m_hasMultiTouch ? EclairMethods.getPointerCount(event) : 1;
    }

    public int touchGetPointerId(MotionEvent event, int n) {
        return this.m_hasMultiTouch ? EclairMethods.getPointerId(event, n) : 0;
    }

    public int touchGetX(MotionEvent event, int n) {
        return this.m_hasMultiTouch ? EclairMethods.getX(event, n) : (int) event
                .getX();
    }

    public int touchGetY(MotionEvent event, int n) {
        return this.m_hasMultiTouch ? EclairMethods.getY(event, n) : (int) event
                .getY();
    }

    private void touchHandlePoint(int n, int phase, int x, int y, int pid) {
        // Converts a raw view pixel to the fixed 960x640 touch space, e.g. x=540 with offset 60 on
        // a 1440-wide area gives (480*960)/1440 = 320; presses and moves outside that space are
        // dropped before any slot is touched, while a release always frees its slot.
        int fcx = ((x - (mRenderer.m_screenoffx)) * this.m_tScreenW)
                / mRenderer.m_screenx;
        int fcy = ((y - (mRenderer.m_screenoffy)) * this.m_tScreenH)
                / mRenderer.m_screeny;
        // Frame counter used to stamp presses and to limit moves to one per frame.
        int ticks = mRenderer.m_frameCount;
        if (phase != PHASE_RELEASE && (fcx < 0 || fcy < 0 || fcy >= this.m_tScreenH
                || fcx >= this.m_tScreenW))
            return;
        if (phase == PHASE_PRESS) {
            if (this.m_touchCount >= TOUCH_MAX) // Overflow!
            {
                return;
            }
            // Presses always append at m_touchCount, whatever n was passed. CX2/CY2 and SX/SY keep
            // the start position, while FCX/FCY hold it as 16.16 fixed point, so 320 becomes
            // 20971520.
            n = this.m_touchCount;
            this.m_touchPts[n][PNT_CX] = fcx;
            this.m_touchPts[n][PNT_CY] = fcy;
            this.m_touchPts[n][PNT_CX2] = fcx;
            this.m_touchPts[n][PNT_CY2] = fcy;
            this.m_touchPts[n][PNT_FCX] = fcx << 16;
            this.m_touchPts[n][PNT_FCY] = fcy << 16;
            this.m_touchPts[n][PNT_CT] = ticks;
            this.m_touchPts[n][PNT_SX] = fcx;
            this.m_touchPts[n][PNT_SY] = fcy;
            this.m_touchPts[n][PNT_ST] = ticks;
            this.m_touchPts[n][PNT_RAWX] = x;
            this.m_touchPts[n][PNT_RAWY] = y;
            this.m_touchPts[n][PNT_NOMOVE] = 0;
            this.m_touchPts[n][PNT_ID] = this.touchMakeId();
            // The last-position arguments are -1 on a press, so no previous position is reported.
            DemoGLSurfaceView.nativeProjectSetPress(this.m_touchPts[n][PNT_ID],
                    this.m_touchPts[n][PNT_CX], this.m_touchPts[n][PNT_CY],
                    -1, -1, this.m_touchPts[n][PNT_SX],
                    this.m_touchPts[n][PNT_SY]);
            this.touchPoolAddPoint(this.m_touchPts[n][PNT_CX],
                    this.m_touchPts[n][PNT_CY]);
            this.m_touchCount++;
        } else if (phase == PHASE_MOVE) {
            // Only the first move per rendered frame is applied; later moves in the same frame are
            // dropped.
            if (ticks != this.m_touchPts[n][PNT_CT]) {
                int lfcx = this.m_touchPts[n][PNT_CX];
                int lfcy = this.m_touchPts[n][PNT_CY];
                this.m_touchPts[n][PNT_CT] = ticks;
                this.m_touchPts[n][PNT_RAWX] = x;
                this.m_touchPts[n][PNT_RAWY] = y;
                float fx, fy;
                if (this.m_touchFiltering) {
                    // The blend weight is squared distance moved divided by stillness+4, capped at
                    // 1. A 1-pixel step with NOMOVE 16 gives 1/20, so the point barely moves. A
                    // 3-pixel step with NOMOVE 0 gives 9/4, capped to 1, so it jumps straight to
                    // the new position.
                    float ffcdiff = ((fcx - lfcx * 1.0f) * (fcx - lfcx * 1.0f) + (fcy - lfcy * 1.0f)
                            * (fcy - lfcy * 1.0f))
                            / ((this.m_touchPts[n][PNT_NOMOVE]) + 4);
                    if (ffcdiff > 1.0f)
                        ffcdiff = 1.0f;
                    fx = this.m_touchPts[n][PNT_FCX] / 65536.0f * (1.0f - ffcdiff)
                            + fcx * ffcdiff;
                    fy = this.m_touchPts[n][PNT_FCY] / 65536.0f * (1.0f - ffcdiff)
                            + fcy * ffcdiff;
                } else {
                    fx = fcx;
                    fy = fcy;
                }
                this.m_touchPts[n][PNT_FCX] = (int) (fx * 65536.0f);
                this.m_touchPts[n][PNT_FCY] = (int) (fy * 65536.0f);
                // The integer position is the 16.16 value shifted down, so fractions are
                // truncated.
                this.m_touchPts[n][PNT_CX] = this.m_touchPts[n][PNT_FCX] >> 16;
                this.m_touchPts[n][PNT_CY] = this.m_touchPts[n][PNT_FCY] >> 16;
                /* Track how long the point has stayed in place */
                if (lfcx == this.m_touchPts[n][PNT_CX] && lfcy == this.m_touchPts[n][PNT_CY]) {
                    // NOMOVE climbs by 4 per unchanged move up to 16 and drops by 4 per change
                    // down to 0, giving stillness levels 0, 4, 8, 12 and 16.
                    if (this.m_touchPts[n][PNT_NOMOVE] < 16)
                        this.m_touchPts[n][PNT_NOMOVE] += 4;
                } else {
                    if (this.m_touchPts[n][PNT_NOMOVE] > 0)
                        this.m_touchPts[n][PNT_NOMOVE] -= 4;
                }
                DemoGLSurfaceView.nativeProjectSetPress(this.m_touchPts[n][PNT_ID],
                        this.m_touchPts[n][PNT_CX], this.m_touchPts[n][PNT_CY],
                        lfcx, lfcy, this.m_touchPts[n][PNT_SX],
                        this.m_touchPts[n][PNT_SY]);
                this.touchPoolAddPoint(this.m_touchPts[n][PNT_CX],
                        this.m_touchPts[n][PNT_CY]);
            }
        } else if (phase == PHASE_RELEASE) {
            // Release reports the slot's last stored position, not the event's, then removes the
            // slot and shifts later slots down.
            DemoGLSurfaceView.nativeProjectReleasePress(this.m_touchPts[n][PNT_ID],
                    this.m_touchPts[n][PNT_CX], this.m_touchPts[n][PNT_CY]);
            this.touchPoolAddPoint(this.m_touchPts[n][PNT_CX],
                    this.m_touchPts[n][PNT_CY]);
            this.touchRemove(n);

        } else if (phase == PHASE_CANCEL) {
            this.m_touchCount = 0;
        }
    }

    /**
     * Returns 0 or 1 as the native id. The first point gets 0, and a second gets 1 unless the
     * remaining point already holds 1, in which case it reuses 0. Press A(0), press B(1), release
     * A: B shifts to row 0 with id 1, so a new press gets 0. With two or more points already
     * tracked, the result is 1.
     */
    private int touchMakeId() {
        int id;
        if (this.m_touchCount == 0)
            id = 0;
        else if (this.m_touchCount == 1 && (this.m_touchPts[0][PNT_ID]) == 1)
            id = 0;
        else
            id = 1;
        return id;
    }

    private static native void nativeProjectOneTimeInit();

    private static native void nativeProjectSetPress(int id, int x, int y,
            int lx, int ly, int startX, int startY);

    private static native void nativeProjectReleasePress(int id, int x, int y);

    private static native boolean nativeProjectKey(int id, int down);

    private static native void nativeProjectTrackball(float x, float y);

    private static native void nativeProjectSetAcceleration(float x, float y,
            float z);

    private static native void nativeTapjoyUpdatePoints(int points);

    /**
     * Stores a new positive balance only when nothing is pending; a non-positive total records
     * zero.
     */
    public void getUpdatePoints(String currencyName, int pointTotal) {
        if (this.m_tapjoyPointsPending <= 0) {
            if (pointTotal > 0)
                this.m_tapjoyPointsPending = pointTotal;
            else
                this.m_tapjoyPointsPending = 0;
        }
    }

    public void getUpdatePointsFailed(String error) {
    }

    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        // Forwards the pending balance, which may be 0, then clears it; a positive total in the
        // response becomes the next pending value.
        DemoGLSurfaceView.nativeTapjoyUpdatePoints(this.m_tapjoyPointsPending);
        this.m_tapjoyPointsPending = 0;
        // Update points to our own total...
        if (pointTotal > 0)
            this.getUpdatePoints(currencyName, pointTotal);
    }

    public void getSpendPointsResponseFailed(String error) {
        // A failed spend discards the pending balance without telling native code.
        this.m_tapjoyPointsPending = 0;
    }
}
