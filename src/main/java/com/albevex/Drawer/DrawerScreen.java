/*
 * Runs a libGDX drawing screen where touch drags become soft black ribbons painted into an
 * off-screen canvas, and a held-still lens tool grows round dark marks. The input processor inp
 * turns touches into canvas points in points (pyro and finger tools) or switches on tick for the
 * lens. Each render smooths the pending points, builds meshes through drawLines and
 * drawCircleAtPoint, draws them into the frame buffer fbo and disposes them. Every finished stroke
 * pushes a buffer onto history, which the next render fills from the canvas, so undo can step back
 * through at most five buffers. The background, pattern, smoke particles, tool sprite and control
 * stage are drawn on top, and a flagged frame is saved as a PNG. show must run before render or
 * any input, since it creates the camera, batches, shader, buffers, sprites and effect that
 * everything else uses.
 */
package com.albevex.Drawer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.albevex.Drawer.controls.StageControls;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Keeps all stroke, tool and canvas state in fields shared by the anonymous input processor inp
 * and render: inp records points and flags, and render consumes them each frame.
 */
public class DrawerScreen implements Screen {
    /**
     * Becomes true once history has dropped its oldest buffer; after that, undo can no longer
     * reset to a blank canvas when only one buffer is left.
     */
    private boolean overBuffer;
    /**
     * Canvas that strokes are rendered into; after each stroke's copy step it points at the top of
     * history.
     */
    public FrameBuffer fbo;
    public Sprite backSprite;
    public OrthographicCamera camera;
    /**
     * Flipped vertically because a frame buffer's colour texture is stored bottom-up; rebuilt
     * whenever fbo changes.
     */
    public TextureRegion fboRegion;
    public ParticleEffect effect;
    /**
     * When set, the next render writes the frame to a PNG and then clears the flag.
     */
    public boolean isTackeScreenshot = false;
    /**
     * Name of that PNG in the Pyro folder under external storage; render resets it to this value
     * after each save.
     */
    public String fName = "test.png";
    public boolean isSharing = false;
    /**
     * Set when a second pointer goes down and cleared only once no pointer is touching; while it
     * is set, drags add no points.
     */
    boolean isMultitouch = false;
    public Sprite patternSprite = null;
    public boolean isSmoke = true;
    /**
     * Reset on every touchUp; it tells undo to drop two buffers the first time, because right
     * after a stroke the top two history entries hold the same image.
     */
    boolean firstUndo = true;
    public boolean isPattern = false;
    public boolean showControls = true;
    public TextureAtlas texture;
    public float pointSizeA = 2.8f;
    public float persents = 0.55f;
    /**
     * Computed once from the initial values, 2.8 + 2.8 × 0.55 = 4.34; later changes to persents do
     * not update it.
     */
    public float pointSize = pointSizeA + pointSizeA*persents;
    /**
     * Tool ids used by setCurrentDevice, changeSizePos and the input handlers; CURRENT_DEVICE
     * starts on the pyro tool.
     */
    public final int PYRO_DEVICE = 0;
    public final int LENS_DEVICE = 1;
    public final int FINGER_DEVICE = 2;
    public int CURRENT_DEVICE = PYRO_DEVICE;
    public Sprite curDeviceSprite; //пироинструмент, лупа или с чем ещё
    /**
     * The finger offset places the tool sprite relative to the touch, and the draw offset places
     * the drawing tip and the smoke; show makes these the pyro vectors themselves, which
     * changeSizePos then overwrites.
     */
    Vector2 curDeviceFingerOffset, curDeviceDrawOffset;
    private Sprite pyroDeviceSprite;
    private Sprite lensDeviceSprite;
    private Sprite fingerDeviceSprite;
    /**
     * Speed from getVelocity; extractSize and extractOpacity read it before it is updated, so each
     * new point uses the previous drag's speed.
     */
    float deviceVelocity = 0;
    Vector2 fingerDeviceFingerOffset, fingerDeviceDrawOffset;
    Vector2 pyroDeviceFingerOffset, pyroDeviceDrawOffset;
    /**
     * prevC/prevD are the previous segment's core end edge and prevG/prevI its inner halo end
     * edge; drawLines reuses them so neighbouring segments share edges, across frames too.
     */
    Vector2 lensDeviceFingerOffset, lensDeviceDrawOffset, prevD = null, prevC = null, prevG = null, prevI = null;
    /**
     * Meshes built during one render; they are drawn into the canvas and disposed before that
     * render ends.
     */
    Array<Mesh> meshes = new Array<Mesh>();
    /**
     * Pairs of points queued for round caps; fillLineTriangles empties it after each use.
     */
    Array<LinePoint> circlesPoints = new Array<LinePoint>();
    /**
     * Raw touch points waiting to be smoothed; calculateSmoothLinePoints trims it down to its last
     * two points.
     */
    Array<LinePoint> points = new Array<LinePoint>();
    /**
     * Recent lens positions while the tool is held still; any movement clears it, which restarts
     * the mark's growth.
     */
    Array<LinePoint> lensPoints = new Array<LinePoint>();
    /**
     * alphas holds the smoothed opacity history that extractOpacity blends with.
     */
    Array<Float> alphas = new Array<Float>(), velocities = new Array<Float>();
    float pinchScale = 1;
    /**
     * Write offset into the vertex array for addTriangle and addTriangleWithColor; drawLines
     * resets it to 0 after each batch.
     */
    int addTriangleCounter = 0;
    /**
     * False after show, setBack, clear or a full undo reset, so the next render bakes the
     * background into the canvas; render sets it true at the end of each frame.
     */
    public boolean addTexture = false;
    private TextureAtlas.AtlasRegion textureBack;
    private ShaderProgram shader;
    private SpriteBatch batch, batch1;
    float pinchDistance;
    float timer = 0;
    boolean drawLens = false;
    /**
     * connectingLine joins the next segment to the previous one; finishingLine asks drawLines to
     * queue end-cap points for the last segment.
     */
    boolean connectingLine, finishingLine;
    float zoomMidX;
    float zoomMidY;
    /**
     * Set by touchUp; the next render copies the canvas into the newest history buffer and makes
     * that buffer the canvas.
     */
    protected boolean needUpdate;
    /**
     * Halo width factor; show replaces 20 with startOverdrive, so strokes use 0.2.
     */
    float overdraw = 20f;
    float startOverdrive = 0.2f;
    /**
     * Canvas snapshots with the newest last; touchUp caps the count at five.
     */
    Array<FrameBuffer> history = new Array<FrameBuffer>();
    boolean isZoomed = false;
    protected boolean isDrawing = false;
    StageControls contrStage;
    InputMultiplexer im;
    
    /**
     * Looks up the named atlas region, sizes the sprite to the screen and centres it on the origin
     * to match the camera from show. Clearing addTexture makes the next render draw it into the
     * canvas as well as onto the screen.
     */
    public void setBack(String name){
    	textureBack = texture.findRegion(name);
		backSprite = new Sprite(textureBack);
		backSprite.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        backSprite.setOrigin(backSprite.getWidth() / 2, backSprite.getHeight() / 2);
        backSprite.setPosition(-backSprite.getWidth() / 2, -backSprite.getHeight() / 2);
		addTexture = false;
    }
    
    /**
     * Swaps in a new empty screen-sized canvas that is not put on history; the next touchUp's copy
     * step stores it in a new entry. Clearing addTexture makes the next render bake the background
     * into it.
     */
    public void clear(){
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		fboRegion = new TextureRegion(fbo.getColorBufferTexture());
		fboRegion.flip(false, true);
		addTexture=false;
    }

    /**
     * Example: after two strokes history is [F0, F1, F2], where F1 was drawn into and F2 is its
     * copy. The first undo disposes F2 and F1 and leaves F0, which holds only the first stroke.
     */
    public void undo() {
        if (history.size > 1) {
            history.pop().dispose();
            // Right after a stroke the newest buffer is a copy of the one drawn into, so removing
            // only one of them would leave the stroke visible.
            if (firstUndo) {
                firstUndo = false;
                if(history.size>1) history.pop().dispose();
            }
            fbo = history.peek();
            fboRegion = new TextureRegion(fbo.getColorBufferTexture());
            fboRegion.flip(false, true);
        } else if (!overBuffer) {
            for (FrameBuffer fb : history) {
                fb.dispose();
            }
            history.clear();
            history.shrink();
            fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
            history.add(fbo);
            fboRegion = new TextureRegion(fbo.getColorBufferTexture());
            fboRegion.flip(false, true);
            addTexture=false;
        }
    }

    /**
     * Copies the chosen template sprite so resizing curDeviceSprite leaves the template unchanged,
     * centres it, then sets its size and offsets through changeSizePos. An unknown id keeps the
     * current tool and sprite.
     */
    public void setCurrentDevice(int curDevice) {
        switch (curDevice) {
            case PYRO_DEVICE:
                CURRENT_DEVICE = PYRO_DEVICE;
                curDeviceSprite = new Sprite(pyroDeviceSprite);
                break;
            case LENS_DEVICE:
                CURRENT_DEVICE = LENS_DEVICE;
                curDeviceSprite = new Sprite(lensDeviceSprite);
                break;
            case FINGER_DEVICE:
                CURRENT_DEVICE = FINGER_DEVICE;
                curDeviceSprite = new Sprite(fingerDeviceSprite);
                break;
        }
        curDeviceSprite.setPosition(-curDeviceSprite.getWidth() / 2, -curDeviceSprite.getHeight() / 2);
        changeSizePos(persents);
    }

    /**
     * Distance between the two newest points, multiplied by screen width / 40 in integer division:
     * a width of 800 gives 20, so a step of 3 gives 60. With fewer than two points it returns 0.
     */
    float getVelocity() {
        float vel = 0;
        if (points.size >= 2) {
            float unit = Gdx.graphics.getWidth() / 40;
            vel = Math.abs((float) (Math.sqrt(Math.pow(points.get(points.size - 1).pos.x - points.get(points.size - 2).pos.x, 2) + Math.pow(points.get(points.size - 1).pos.y - points.get(points.size - 2).pos.y, 2))) * unit);
        }
        return vel;
    }

    public static void CC_SWAP(float x, float y) {

    }

    /**
     * For min <= max it returns value limited to that range, e.g. clampf(5, 1, 3) = 3 and
     * clampf(-1, 1, 3) = 1; an infinite value clamps to the nearer bound.
     */
    float clampf(float value, float min_inclusive, float max_inclusive) {
        if (min_inclusive > max_inclusive) {
            CC_SWAP(min_inclusive, max_inclusive);
        }
        return value < min_inclusive ? min_inclusive : value < max_inclusive ? value : max_inclusive;
    }

    /**
     * Each myPoint helper returns a new Vector2 and leaves its arguments unchanged, so shared
     * vectors such as prevC can be passed in safely.
     */
    Vector2 myPointSub(Vector2 v1, Vector2 v2) {
        return new Vector2(v1.x - v2.x, v1.y - v2.y);
    }

    Vector2 myPointPerp(Vector2 v) {
        return new Vector2(-v.y, v.x);
    }

    Vector2 myPointMult(Vector2 v, float s) {
        return new Vector2(v.x * s, v.y * s);
    }

    Vector2 myPointAdd(Vector2 v1, Vector2 v2) {
        return new Vector2(v1.x + v2.x, v1.y + v2.y);
    }

    /**
     * The vector must be non-zero: a zero length gives 1/0 = Infinity, and the components become
     * NaN.
     */
    Vector2 myPointNormalize(Vector2 v) {
        return myPointMult(v, 1.0f / myPointLength(v));
    }

    float myPointLength(Vector2 v) {
        return (float) Math.sqrt(myPointLengthSQ(v));
    }

    float myPointLengthSQ(Vector2 v) {
        return myPointDot(v, v);
    }

    float myPointDot(Vector2 v1, Vector2 v2) {
        return v1.x * v2.x + v1.y * v2.y;
    }

    float myPointDistance(Vector2 v1, Vector2 v2) {
        return myPointLength(myPointSub(v1, v2));
    }

    /**
     * A box test, not a circle: each coordinate must lie within epsilon of the other point's, with
     * inclusive bounds.
     */
    boolean myPointFuzzyEqual(Vector2 a, Vector2 b, float epsilon) {
        if (a.x - epsilon <= b.x && b.x <= a.x + epsilon)
            if (a.y - epsilon <= b.y && b.y <= a.y + epsilon)
                return true;
        return false;
    }

    /**
     * True when the sign of each edge's cross product matches for all three edges, so either
     * winding order works; a zero sign counts with the positive side.
     */
    boolean PointInTriangle(Vector2 pt, Vector2 v1, Vector2 v2, Vector2 v3) {
        boolean b1, b2, b3;
        b1 = sign(pt, v1, v2) < 0.0f;
        b2 = sign(pt, v2, v3) < 0.0f;
        b3 = sign(pt, v3, v1) < 0.0f;

        return ((b1 == b2) && (b2 == b3));
    }

    /**
     * Z component of the cross product of (p1 - p3) and (p2 - p3); its sign tells which side of
     * the line through p3 and p2 the point p1 lies on.
     */
    float sign(Vector2 p1, Vector2 p2, Vector2 p3) {
        return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
    }

    /**
     * Turns smoothed points into a single mesh. For each kept segment it writes a core quad as two
     * flat triangles, using the widths at both ends, then two halo bands on each side. That is ten
     * triangles, or 90 floats, per segment. All vertices are black; only alpha varies.
     */
    void drawLines(ArrayList<LinePoint> linePoints, Color color) {
        Vector2 A, B, C, D, H, I, prevPoint;
        // Sized for 180 floats per segment although each segment writes 90; the zero-filled tail
        // forms zero-area triangles at the origin.
        int numberOfVertices = (linePoints.size() - 1) * 90;
        float[] vertices = new float[numberOfVertices * 2];
        float prevValue;
        prevPoint = linePoints.get(0).pos;
        prevValue = linePoints.get(0).width;
        int index = 0;
        for (int i = 1; i < linePoints.size(); ++i) {
            LinePoint pointValue = linePoints.get(i);
            Vector2 curPoint = pointValue.pos;
            float curValue = pointValue.width;
            // Points within 0.0011 of the last kept point are skipped, and prevPoint stays at the
            // last kept point, so the normal below is not taken from a near-zero direction.
            if (myPointFuzzyEqual(curPoint, prevPoint, 0.0011f))
                continue;
            Vector2 dir = new Vector2(myPointSub(curPoint, prevPoint));
            // Unit normal of the segment; A/B and C/D sit half the width away on each side at the
            // start and end.
            Vector2 perpendicular = myPointPerp(dir).nor();
            A = myPointAdd(prevPoint, myPointMult(perpendicular, prevValue / 2));
            B = myPointSub(prevPoint, myPointMult(perpendicular, prevValue / 2));
            C = myPointAdd(curPoint, myPointMult(perpendicular, curValue / 2));
            D = myPointSub(curPoint, myPointMult(perpendicular, curValue / 2));
            // Apart from the first segment of a new stroke, the start edge is the previous
            // segment's end edge, so joints have no gaps. That first segment queues its two points
            // for a round start cap instead.
            if (connectingLine || index > 0) {
                A = prevC;
                B = prevD;
            } else if (index == 0) {
                circlesPoints.add(pointValue);
                circlesPoints.add(linePoints.get(i - 1));
            }
            Color col1 = new Color();
            Color col2 = new Color();
            Color col3 = new Color();
            Color col4 = new Color();
            // The color argument is replaced by col1, so fillLineTriangles receives the last
            // segment's core colour; col2 and col3 are 0.1 more opaque, and col4 is fixed at 0.1.
            color.a = pointValue.alpha;
            col1.a = pointValue.alpha;
            col1.b = 0.0f;
            col1.g = 0.0f;
            col1.r = 0.0f;
            color = col1;
            col2.a = pointValue.alpha+0.1f;
            col2.b = 0.0f;
            col2.g = 0.0f;
            col2.r = 0.0f;
            col3.a = pointValue.alpha+0.1f;
            col3.b = 0.0f;
            col3.g = 0.0f;
            col3.r = 0.0f;
            col4.a = 0.1f;
            col4.b = 0.0f;
            col4.g = 0.0f;
            col4.r = 0.0f;
            addTriangle(A, B, C, col1.toFloatBits(), vertices);
            addTriangle(B, C, D, col1.toFloatBits(), vertices);
            prevD = D;
            prevC = C;
            // On the last point of a finishing stroke, the final pair is queued as an end cap and
            // the flag is consumed.
            if (finishingLine && i == linePoints.size() - 1) {
                circlesPoints.add(linePoints.get(i - 1));
                circlesPoints.add(pointValue);
                finishingLine = false;
            }
            prevPoint = curPoint;
            prevValue = curValue;

            // Halo band width is overdraw × width plus a tiny constant, times pinchScale; e.g.
            // overdraw 0.2 and width 4.34 give about 0.869 per band, and a zero width gives no
            // band.
            float newval = (pointValue.width>0?overdraw * pointValue.width+0.001f:0f) * pinchScale;
            Vector2 F1 = new Vector2(myPointAdd(A, myPointMult(perpendicular, newval)));
            Vector2 G = new Vector2(myPointAdd(C, myPointMult(perpendicular, newval)));
            H = new Vector2(myPointSub(B, myPointMult(perpendicular, newval)));
            I = new Vector2(myPointSub(D, myPointMult(perpendicular, newval)));
            // After the seventh segment, or when continuing from an earlier frame, the inner halo
            // starts from the previous segment's G/I so the bands stay joined.
            if (connectingLine || index > 6) {
                F1 = prevG;
                H = prevI;
            }
            prevG = G;
            prevI = I;
            // In the inner band, alpha rises from the core alpha at A/C and B/D to alpha + 0.1 at
            // the outer vertices.
            addTriangleWithColor(F1, A, G, col2.toFloatBits(), col1.toFloatBits(), col2.toFloatBits(), vertices);
            addTriangleWithColor(A, G, C, col1.toFloatBits(), col2.toFloatBits(), col1.toFloatBits(), vertices);
            addTriangleWithColor(B, H, D, col1.toFloatBits(), col3.toFloatBits(), col1.toFloatBits(), vertices);
            addTriangleWithColor(H, D, I, col3.toFloatBits(), col1.toFloatBits(), col3.toFloatBits(), vertices);
            Vector2 K = new Vector2(myPointAdd(F1, myPointMult(perpendicular, newval)));
            Vector2 L = new Vector2(myPointAdd(G, myPointMult(perpendicular, newval)));
            Vector2 M = new Vector2(myPointSub(H, myPointMult(perpendicular, newval)));
            Vector2 N = new Vector2(myPointSub(I, myPointMult(perpendicular, newval)));
            // In the outer band, alpha falls from alpha + 0.1 to 0.1 at K, L, M and N.
            addTriangleWithColor(K, F1, L, col4.toFloatBits(), col2.toFloatBits(), col4.toFloatBits(), vertices);
            addTriangleWithColor(F1, L, G, col2.toFloatBits(), col4.toFloatBits(), col4.toFloatBits(), vertices);
            addTriangleWithColor(H, M, I, col3.toFloatBits(), col4.toFloatBits(), col3.toFloatBits(), vertices);
            addTriangleWithColor(M, I, N, col4.toFloatBits(), col3.toFloatBits(), col4.toFloatBits(), vertices);
            index++;
        }
        // Resets the shared write offset so the next call starts at index 0 of its own array
        // instead of running past its end.
        addTriangleCounter = 0;
        fillLineTriangles(vertices, index, color.toFloatBits());
        // Once any segment has been emitted, later calls continue this ribbon from prevC/prevD
        // until startNewLineFrom clears the flag.
        if (index > 0)
            connectingLine = true;
    }

    void fillLineTriangles(float[] vertices, int count, float color) {
        float fullColor = color;
        // Runs once for every 60 emitted segments (count / 60 in integer division) and rewrites
        // the outer band of segment j - 1: its inner vertices get color, and its outer ones get
        // the alpha already stored for K at offset 90j - 34. Below 60 segments nothing changes.
        for (int j = 1; j <= count / 60; j++) {
            float fadeOutColor = vertices[90 * j - 34];
            vertices[90 * j - 34] = fadeOutColor;
            vertices[90 * j - 31] = fullColor;
            vertices[90 * j - 28] = fadeOutColor;
            vertices[90 * j - 25] = fullColor;
            vertices[90 * j - 22] = fadeOutColor;
            vertices[90 * j - 19] = fullColor;
            vertices[90 * j - 16] = fullColor;
            vertices[90 * j - 13] = fadeOutColor;
            vertices[90 * j - 10] = fullColor;
            vertices[90 * j - 7] = fadeOutColor;
            vertices[90 * j - 4] = fullColor;
            vertices[90 * j - 1] = fadeOutColor;
        }
        // attributes: 2D position and packed color
        Mesh mesh = new Mesh(true, vertices.length, vertices.length,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
        // Each vertex is three floats (x, y, packed colour), so the mesh holds vertices.length / 3
        // vertices, and render draws every one of them.
        mesh.setVertices(vertices);
        meshes.add(mesh);
        // Only the first queued pair is drawn: a circle of radius pointSize at its second entry,
        // which for a stroke start is the line's first point.
        for (int i = 0; i < circlesPoints.size / 2; i++) {
            int x1 = i * 2 + 1;
            LinePoint curPoint = circlesPoints.get(x1);
            if (i == 0)
                drawCircleAtPoint(curPoint.pos, pointSize, color, true);
        }
        circlesPoints.clear();
    }

    /**
     * Builds a half-disc fan of 32 rays at a reach of 10 × radius × pinchScale, turning through π
     * in 31 steps of π/31 from the line's perpendicular. aLineDir must be unit length, because
     * acos only accepts values in [-1, 1].
     */
    void fillLineEndPointAt(Vector2 center, Vector2 aLineDir, float radius, float color) {
        int numberOfSegments = 32;
        float reach = 10 * radius * pinchScale;
        float[] vertices = new float[864];
        float anglePerSegment = (float) (Math.PI / (numberOfSegments - 1));
        Vector2 perpendicular = myPointPerp(aLineDir);
        // acos gives the perpendicular's angle from +y in [0, π]; the sign flips when it points
        // left, so (sin, cos) of the angle rebuilds its direction.
        float angle = (float) Math.acos(myPointDot(perpendicular, new Vector2(0.0f, 1.0f)));
        if (myPointDot(perpendicular, new Vector2(1.0f, 0.0f)) < 0.0f)
            angle *= -1.0f;
        Vector2 prevPoint = center;
        Vector2 prevDir = new Vector2((float) Math.sin(0.0), (float) Math.cos(0.0));
        for (int i = 0; i < numberOfSegments; ++i) {
            Vector2 dir = new Vector2((float) Math.sin(angle), (float) Math.cos(angle));
            Vector2 curPoint = new Vector2(center.x + dir.x * reach, center.y + dir.y * reach);
            vertices[9 * i + 0] = center.x;
            vertices[9 * i + 1] = center.y;
            vertices[9 * i + 2] = color;
            vertices[9 * i + 3] = prevPoint.x;
            vertices[9 * i + 4] = prevPoint.y;
            vertices[9 * i + 5] = color;
            Vector2 temp = myPointAdd(prevPoint, myPointMult(prevDir, overdraw));
            vertices[9 * i + 6] = temp.x;
            vertices[9 * i + 7] = temp.y;
            vertices[9 * i + 8] = color;
            vertices[9 * i + 9] = curPoint.x;
            vertices[9 * i + 10] = curPoint.y;
            vertices[9 * i + 11] = color;
            vertices[9 * i + 12] = prevPoint.x;
            vertices[9 * i + 13] = prevPoint.y;
            vertices[9 * i + 14] = color;
            temp = myPointAdd(curPoint, myPointMult(dir, overdraw));
            vertices[9 * i + 15] = temp.x;
            vertices[9 * i + 16] = temp.y;
            vertices[9 * i + 17] = color;
            vertices[9 * i + 18] = prevPoint.x;
            vertices[9 * i + 19] = prevPoint.y;
            vertices[9 * i + 20] = color;
            vertices[9 * i + 21] = curPoint.x;
            vertices[9 * i + 22] = curPoint.y;
            vertices[9 * i + 23] = color;
            myPointAdd(curPoint, myPointMult(dir, overdraw));
            vertices[9 * i + 24] = curPoint.x;
            vertices[9 * i + 25] = curPoint.y;
            vertices[9 * i + 26] = color;
            prevPoint = curPoint;
            prevDir = dir;
            angle += anglePerSegment;
        }
        Mesh mesh = new Mesh(true, vertices.length, vertices.length,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
        mesh.setVertices(vertices);
        meshes.add(mesh);
    }

    /**
     * Lens step, run from render while the lens is held. It grows a mark only while the touch
     * stays still, and adds small circles plus occasional larger halo circles to meshes.
     */
    void tick(float dt) {
        timer += dt;
        // timer is reset only in touchUp, so after the first 0.01 s of a hold every frame runs the
        // body.
        if (timer >= 0.01f) {
            Vector3 intersection = new Vector3();
            Plane xyPlane = new Plane(new Vector3(0, 0, 0), 0.0f);
            Ray pickRay = camera.getPickRay(Gdx.input.getX(), Gdx.input.getY());
            Intersector.intersectRayPlane(pickRay, xyPlane, intersection);
            float x = intersection.x;
            float y = intersection.y;
            // Uses the same canvas mapping as the stroke points: tip position minus draw offset,
            // scaled by zoom and shifted by the camera position.
            Vector2 curLensPoint = new Vector2((x - curDeviceDrawOffset.x) * camera.zoom + camera.position.x, (y - curDeviceDrawOffset.y) * camera.zoom + camera.position.y);
            if (lensPoints.size > 0) {
                // Any movement over 0.001 clears the samples, so growth continues only while the
                // tool does not move.
                if (myPointDistance(curLensPoint, lensPoints.get(lensPoints.size - 1).pos) > 0.001f) {
                    lensPoints.clear();
                }
            }
            float eps = 0;
            // Sums squared distances to up to four of the newest samples, excluding index 0.
            for (int i = lensPoints.size - 1; i > lensPoints.size - 5 && i > 0; i--) {
                eps += Math.pow(myPointDistance(curLensPoint, lensPoints.get(i).pos), 2);
            }
            // Requires more than five samples and small jitter, so a mark starts only after a
            // short hold.
            boolean needDraw = eps < 12 && lensPoints.size > 5;
            LinePoint point = new LinePoint();
            point.pos = curLensPoint;
            // Each tick the width grows by 1 % plus dt and shrinks by eps / 6, floored at 0; with
            // dt 0.016 it goes 0 → 0.016 → 0.016 × 1.01 + 0.016 = 0.03216.
            point.width = needDraw ? (lensPoints.get(lensPoints.size - 1).width * 1.01f + dt - eps / 6) > 0 ? (lensPoints.get(lensPoints.size - 1).width * 1.01f + dt - eps / 6) : 0 : 0;
            point.alpha = 1;
            lensPoints.add(point);
            // Drawing stops once the width reaches 7.
            needDraw = needDraw && point.width < 7;
            if (needDraw) {
                // Restarts continuous smoke if the effect had run out.
                if(effect.isComplete()) effect.findEmitter("Untitled").setContinuous(true);
                float color = new Color(0.0f, 0.0f, 0.0f, 0.01f).toFloatBits();
                float multip = 1.27f * pinchScale;
                // lastBrown and lastBrownSize remember the last large halo; the first drawing tick
                // seeds them from the current point.
                if (lastBrown == null) {
                    lastBrown = curLensPoint;
                    lastBrownSize = point.width * multip * pinchScale;
                }
                // A new halo is drawn after moving more than sqrt(1.5 × pinchScale) or when the
                // width outgrows the last halo. With pinchScale 1 the halo size is 1.27 × width,
                // so a new one appears once the width exceeds 1.27 times the width at the previous
                // halo.
                if (Math.pow(myPointDistance(curLensPoint, lastBrown), 2) > 1.5*pinchScale || lastBrownSize < point.width*pinchScale) {
                	Gdx.app.log("ololo", "need "+dt);
                    drawCircleAtPoint(point.pos, point.width * multip * pinchScale*pinchScale, color, true);
                    lastBrownSize = point.width * multip * pinchScale;
                    lastBrown = curLensPoint;
                }
                // Every drawing tick also adds a small circle of radius width × pinchScale.
                drawCircleAtPoint(point.pos, point.width*pinchScale, color, false);
            } 
        }
    }

    Vector2 lastBrown;
    float lastBrownSize;

    /**
     * unit2 = 250 × width / 800 in integers, so 250 at width 800. Speed 0 clamps to 1 and gives
     * 0.996, speed 125 gives 0.5, and speed 249 or more gives 0.004. With history, the result is
     * blended 90 % previous and 10 % new.
     */
    float extractOpacity() {
        float size;
        int unit2 = 250 * Gdx.graphics.getWidth() / 800;
        size = (unit2 - clampf(deviceVelocity,1,unit2-1)) / unit2;
        if (alphas.size > 1)
            size = (0.9f * alphas.get(alphas.size - 1) + 0.1f * size);
        alphas.add(size);
        return size;
    }

    /**
     * 1 / speed clamped to [pointSize / 1.2, pointSize], i.e. [3.62, 4.34] at the defaults. Speed
     * 0 gives Infinity, which clamps to 4.34; any speed above about 0.28 gives the minimum.
     */
    float extractSize() {
        float size;
        size = clampf(1 / deviceVelocity, pointSize / 1.2f, pointSize);
        velocities.add(size);
        return size;
    }

    /**
     * Writes three vertices at addTriangleCounter with their own packed colours and advances the
     * offset by 9; the array must have room, and the same array is returned.
     */
    float[] addTriangleWithColor(Vector2 a, Vector2 b, Vector2 c, float colA, float colB, float colC, float[] array) {
        array[addTriangleCounter + 0] = a.x;
        array[addTriangleCounter + 1] = a.y;
        array[addTriangleCounter + 2] = colA;
        array[addTriangleCounter + 3] = b.x;
        array[addTriangleCounter + 4] = b.y;
        array[addTriangleCounter + 5] = colB;
        array[addTriangleCounter + 6] = c.x;
        array[addTriangleCounter + 7] = c.y;
        array[addTriangleCounter + 8] = colC;
        addTriangleCounter += 9;
        return array;
    }

    /**
     * Like addTriangleWithColor, but one packed colour is used for all three vertices.
     */
    float[] addTriangle(Vector2 a, Vector2 b, Vector2 c, float col, float[] array) {
        array[addTriangleCounter + 0] = a.x;
        array[addTriangleCounter + 1] = a.y;
        array[addTriangleCounter + 2] = col;
        array[addTriangleCounter + 3] = b.x;
        array[addTriangleCounter + 4] = b.y;
        array[addTriangleCounter + 5] = col;
        array[addTriangleCounter + 6] = c.x;
        array[addTriangleCounter + 7] = c.y;
        array[addTriangleCounter + 8] = col;
        addTriangleCounter += 9;
        return array;
    }

    /**
     * Smooths the newest points with a quadratic Bezier from the midpoint of (prev2, prev1), with
     * prev1 as control, to the midpoint of (prev1, cur). It returns null with two or fewer points,
     * and render then draws no stroke.
     */
    ArrayList<LinePoint> calculateSmoothLinePoints() {
        if (points.size > 2) {
            ArrayList<LinePoint> smoothPoints = new ArrayList<LinePoint>();
            for (int i = 2; i < points.size; ++i) {
                LinePoint prev2 = points.get(i - 2);
                LinePoint prev1 = points.get(i - 1);
                LinePoint cur = points.get(i);
                Vector2 midPoint1 = new Vector2(myPointMult(myPointAdd(prev1.pos, prev2.pos), 0.5f));
                Vector2 midPoint2 = new Vector2(myPointMult(myPointAdd(cur.pos, prev1.pos), 0.5f));
                int segmentDistance = 50;
                float distance = myPointDistance(midPoint1, midPoint2);
                // One segment per 50 units of distance, clamped to 2..128; a distance of 120
                // rounds 2.4 to 2, and 300 gives 6.
                int numberOfSegments = Math.min(128, Math.max(Math.round(distance / segmentDistance), 2));
                float t = 0.0f;
                float step = 1.0f / numberOfSegments;
                for (int j = 0; j < numberOfSegments; ++j) {
                    LinePoint newPoint = new LinePoint();
                    // B(t) = (1-t)² m1 + 2(1-t)t p1 + t² m2; width comes from the control point
                    // and alpha from the current point.
                    newPoint.pos = new Vector2(myPointAdd(myPointAdd(myPointMult(midPoint1, (float) Math.pow((1 - t), 2)), myPointMult(prev1.pos, 2.0f * (1.0f - t) * t)), myPointMult(midPoint2, t * t)));
                    newPoint.width = prev1.width;
                    newPoint.alpha = cur.alpha;
                    smoothPoints.add(newPoint);
                    t += step;
                }
                LinePoint newPoint = new LinePoint();
                newPoint.pos = new Vector2(midPoint2);
                newPoint.width = (cur.width + prev1.width) * 0.5f;
                newPoint.alpha = cur.alpha;
                smoothPoints.add(newPoint);
                // Removes every point but the last two; since this runs inside the outer loop,
                // each call turns only the first triple into a curve, and the next call continues
                // from the remaining pair.
                for (int k = points.size - 3; k >= 0; --k)
                    points.removeIndex(k);
            }
            return smoothPoints;
        }
        return null;
    }

    /**
     * Adds a 10-triangle fan mesh around center with the given radius.
     */
    void drawCircleAtPoint(Vector2 center, float radius, float color, boolean needBrown) {
        int numberOfSegments = 10;
        float stepRad = (float) (Math.PI * 2 / numberOfSegments);
        float[] vertices = new float[9 * numberOfSegments];
        short[] meshIndices = new short[3 * numberOfSegments];
        for (int i = 0; i < numberOfSegments; ++i) {
            vertices[9 * i + 0] = (float) Math.cos(i * stepRad) * radius + center.x;
            vertices[9 * i + 1] = (float) Math.sin(i * stepRad) * radius + center.y;
            // Rim vertices have alpha 0 and the centre has alpha 255 with the same RGB, so the
            // disc fades out toward its edge.
            vertices[9 * i + 2] = Color.toFloatBits(70, 50, 30, 0);
            vertices[9 * i + 3] = (float) Math.cos((i + 1) * stepRad) * radius + center.x;
            vertices[9 * i + 4] = (float) Math.sin((i + 1) * stepRad) * radius + center.y;
            vertices[9 * i + 5] = Color.toFloatBits(70, 50, 30, 0);
            vertices[9 * i + 6] = 0 + center.x;
            vertices[9 * i + 7] = 0 + center.y;
            vertices[9 * i + 8] = Color.toFloatBits(70, 50, 30, 255);
        }
        for (int i = 0; i < 3 * numberOfSegments; ++i)
            meshIndices[i] = (short) i;
        Mesh mesh = new Mesh(true, 3 * numberOfSegments, 3 * numberOfSegments,
                new VertexAttribute(Usage.Position, 2, "a_position"),
                new VertexAttribute(Usage.ColorPacked, 4, "a_color"));
        mesh.setVertices(vertices);
        meshes.add(mesh);
    }

    /**
     * Clearing connectingLine makes drawLines start a separate ribbon with a start cap instead of
     * joining the previous stroke.
     */
    void startNewLineFrom(Vector2 newPoint, float size) {
        connectingLine = false;
        addPoint(newPoint, size, 0.5f);
    }

    /**
     * Sets finishingLine after adding the point, so drawLines queues an end cap on the final
     * segment.
     */
    void endLineAt(Vector2 aEndPoint, float size, float alpha) {
        addPoint(aEndPoint, size, alpha);
        finishingLine = true;
    }

    void addPoint(Vector2 newPoint, float size, float alpha) {
        LinePoint point = new LinePoint();
        point.setPos(newPoint);
        point.setWidth(size);
        point.setAlpha(alpha);
        points.add(point);
    }

    /**
     * Touch handling for the canvas; each handler returns false, so the event still reaches any
     * later processor in the multiplexer.
     */
    InputProcessor inp = new InputProcessor() {
        // Reused for every event; the camera's pick ray through the touch is intersected with this
        // plane to get the touch position in world x/y.
        final Vector3 intersection = new Vector3();
        final Plane xyPlane = new Plane(new Vector3(0, 0, 0), 0.0f);
        Ray pickRay;

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            // Dragging with one finger moves the tool sprite and smoke; for pyro and finger tools
            // it also appends a canvas point.
            if (!isMultitouch) {
                pickRay = camera.getPickRay(Gdx.input.getX(0), Gdx.input.getY(0));
                Intersector.intersectRayPlane(pickRay, xyPlane, intersection);
                float x = intersection.x;
                float y = intersection.y;
                curDeviceSprite.setX(x - curDeviceFingerOffset.x);
                curDeviceSprite.setY(y - curDeviceFingerOffset.y);
                effect.setPosition(x - curDeviceDrawOffset.x, y - curDeviceDrawOffset.y+5);
                if (CURRENT_DEVICE == LENS_DEVICE) {
                    effect.setDuration(0);
                } else if (CURRENT_DEVICE == PYRO_DEVICE || CURRENT_DEVICE == FINGER_DEVICE) {
                    // Arguments are evaluated left to right: extractSize, then extractOpacity,
                    // both reading the previous speed; deviceVelocity is updated only afterwards
                    // from the new point.
                    addPoint(new Vector2((x - curDeviceDrawOffset.x) * camera.zoom + camera.position.x, (y - curDeviceDrawOffset.y) * camera.zoom + camera.position.y), extractSize(), extractOpacity());
                    deviceVelocity = getVelocity();
                }
            }
            return false;
        }

        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            // A second finger switches to multitouch and drops the pending stroke points and
            // opacity history.
            if (Gdx.app.getInput().isTouched(1)) {
                isMultitouch = true;
                points.clear();
                alphas.clear();
                effect.setDuration(10);
            }
            if (!isMultitouch){
            	isDrawing = true;
                effect.findEmitter("Untitled").setContinuous(true);
                // Drops meshes left from earlier frames and forces the new stroke to start fresh.
                meshes.clear();
                connectingLine = false;
                pickRay = camera.getPickRay(Gdx.input.getX(0), Gdx.input.getY(0));
                Intersector.intersectRayPlane(pickRay, xyPlane, intersection);
                float x = intersection.x;
                float y = intersection.y;
                curDeviceSprite.setX(x - curDeviceFingerOffset.x);
                curDeviceSprite.setY(y - curDeviceFingerOffset.y);
                effect.setPosition(x - curDeviceDrawOffset.x, y - curDeviceDrawOffset.y + 5);
                if (CURRENT_DEVICE == LENS_DEVICE) {
                    drawLens = true;
                } else if ((CURRENT_DEVICE == PYRO_DEVICE || CURRENT_DEVICE == FINGER_DEVICE) && !isMultitouch) {
                    startNewLineFrom(new Vector2((x - curDeviceDrawOffset.x) * camera.zoom + camera.position.x, (y - curDeviceDrawOffset.y) * camera.zoom + camera.position.y), extractSize());
                }
            } else {//multitouch
            	 // Screen distance between the two pointers, e.g. (0,0) and (30,40) give 50.
            	 pinchDistance = (float) Math.sqrt(Math.pow(Gdx.input.getX(0) - Gdx.input.getX(1), 2)+Math.pow(Gdx.input.getY(0) - Gdx.input.getY(1), 2));
            }
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            // A new stroke or release re-arms undo's double pop.
            firstUndo = true;
            if (!isMultitouch) {
                effect.findEmitter("Untitled").setContinuous(false);
                effect.setDuration(20);
                pickRay = camera.getPickRay(Gdx.app.getInput().getX(0), Gdx.app.getInput().getY(0));
                Intersector.intersectRayPlane(pickRay, xyPlane, intersection);
                float x = intersection.x;
                float y = intersection.y;
                if (CURRENT_DEVICE == PYRO_DEVICE || CURRENT_DEVICE == FINGER_DEVICE) {
                    finishingLine = false;
                    curDeviceSprite.setX(x - curDeviceFingerOffset.x);
                    curDeviceSprite.setY(y - curDeviceFingerOffset.y);
                    endLineAt(new Vector2(x - curDeviceDrawOffset.x, y - curDeviceDrawOffset.y), pointSize, extractOpacity());
                } else if (CURRENT_DEVICE == LENS_DEVICE) {
                    drawLens = false;
                    timer = 0;
                    lensPoints.clear();
                }
                isDrawing=false;
                points.clear();
                // Pushes an empty buffer; above five buffers the oldest is disposed and overBuffer
                // is set. needUpdate makes the next render fill the new buffer from the canvas.
                history.add(new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false));
                if(history.size>5) {history.removeIndex(0).dispose(); overBuffer=true;}
                needUpdate=true;
            } else if (!isZoomed && !Gdx.app.getInput().isTouched(1) && !Gdx.app.getInput().isTouched(0)) {
                if (showControls) {
                    showControls = false;
                    // Without controls only this processor receives input, and the old stage is
                    // disposed.
                    im = new InputMultiplexer();
                    im.addProcessor(inp);
                    Gdx.input.setInputProcessor(im);
                    contrStage.dispose();
                } else {
                    // The stage is added before this processor, so it sees touches first and can
                    // consume those on its widgets.
                    contrStage = new StageControls(DrawerScreen.this);
                    showControls = true;
                    im = new InputMultiplexer();
                    im.addProcessor(contrStage);
                    im.addProcessor(inp);
                    Gdx.input.setInputProcessor(im);
                }
            }
            // Multitouch mode ends only when no finger remains.
            if (!Gdx.app.getInput().isTouched(1) && !Gdx.app.getInput().isTouched(0)) {
                isMultitouch = false;
                isZoomed = false;
            }
            return false;
        }

        @Override
        public boolean keyDown(int keycode) {
            return false;
        }

        @Override
        public boolean scrolled(float amountX, float amountY) {
            return false;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }
    };

    /**
     * Only stores the game; all GL resources are created in show.
     */
    public DrawerScreen(DrawerGame drawerGame) {
    	game = drawerGame;
    }

    boolean isBackSpr = true;

    public DrawerGame game;

    /**
     * texture is game.atlas (set in show), so disposing it here releases the atlas for everything
     * else that uses game.atlas too.
     */
    @Override
    public void dispose() {
        batch.dispose();
        batch1.dispose();
        shader.dispose();
        effect.dispose();
        for (FrameBuffer fb : history) fb.dispose();
        pyroDeviceSprite.getTexture().dispose();
        texture.dispose();
    }

    /**
     * Fills a local 3×3 grid of one-pixel steps in texture coordinates; a width of 800 gives x
     * steps of -0.00125, 0 and 0.00125.
     */
    private void calculateOffsets() {
        float[] offsets = new float[9 * 2];
        int idx = 0;
        for (int y = -1; y <= 1; ++y) {
            for (int x = -1; x <= 1; ++x) {
                offsets[idx++] = (float) x / Gdx.graphics.getWidth();
                offsets[idx++] = (float) y / Gdx.graphics.getHeight();
            }
        }
    }

    /**
     * Each frame shows the canvas, renders pending stroke and lens meshes into it, copies it into
     * history after a stroke, then draws the overlays and handles a pending screenshot.
     */
    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(1, 1, 1, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch1.setProjectionMatrix(camera.combined);

            // On a baking frame the background is first drawn to the screen through batch1.
            if (!addTexture) {
                batch1.begin();
                backSprite.draw(batch1);
                batch1.end();
            }
            
            batch.begin();
            // fbo.begin runs before batch.end, so the queued background is flushed into the
            // canvas. On later frames the canvas texture is drawn to the screen at the
            // background's bounds instead.
            if (!addTexture) {
                backSprite.draw(batch);
                fbo.begin();
            } else
                batch.draw(fboRegion, backSprite.getX(), backSprite.getY(), backSprite.getWidth(), backSprite.getHeight());
            batch.end();
            Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
            // Normally the canvas is bound only here, after the screen draw; on baking frames it
            // is already bound.
            if (addTexture) {
                fbo.begin();
            }
            shader.begin();
            shader.setUniformMatrix("u_projTrans", camera.combined);
            shader.setUniformi("u_texture", 0);

            ArrayList<LinePoint> smoothedPoints = calculateSmoothLinePoints();
            if (smoothedPoints != null) {
                    drawLines(smoothedPoints, new Color(70, 50, 30, 255));
            }
            // The lens only draws while touched and selected.
            if (CURRENT_DEVICE==LENS_DEVICE && drawLens) tick(delta);
            for (int i = 0; i < meshes.size; i++) {
                   // First pass with GL_DST_COLOR for both colour factors: the result is src × dst
                   // + dst × dst, scaling what is already on the canvas; alpha uses ONE and
                   // ONE_MINUS_SRC_ALPHA.
                   Gdx.gl20.glBlendFuncSeparate(GL20.GL_DST_COLOR, GL20.GL_DST_COLOR, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                meshes.get(i).render(shader, GL20.GL_TRIANGLES, 0, meshes.get(i).getNumVertices());
            }
            for (int i = 0; i < meshes.size; i++) {
                    // Second pass draws the same meshes again with ordinary alpha blending.
                    Gdx.gl20.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                meshes.get(i).render(shader, GL20.GL_TRIANGLES, 0, meshes.get(i).getNumVertices());
            }
            shader.end();
            // Meshes are rebuilt from new points every frame, so they are disposed once drawn into
            // the canvas.
            for (Mesh mesh : meshes) mesh.dispose();
            meshes.clear();
            Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
            fbo.end();
            // After a stroke, copies the canvas into the empty buffer that touchUp pushed.
            if(needUpdate) {
            	float zoom = camera.zoom;
            	Vector3 pos = new Vector3();
                pos.set(camera.position.x, camera.position.y, camera.position.z);
                // The camera moves to the origin at zoom 1 so the canvas maps one-to-one onto the
                // buffer whatever the pan and zoom; position and zoom are restored below.
                camera.position.set(0, 0, 0);
                camera.zoom =1;
                camera.update();
            	history.peek().begin();
                // Blending is off so the copy replaces the buffer's pixels, alpha included.
                batch.disableBlending();
            	batch.begin();
                 batch.setProjectionMatrix(camera.combined);
                 batch.draw(fboRegion,backSprite.getX(),backSprite.getY(),backSprite.getWidth(),backSprite.getHeight());
                 batch.end();
                 history.peek().end();
                 // The copy becomes the canvas, so the next stroke draws into the top entry while
                 // the one below keeps the state from before it.
                 fbo = history.peek();
                 fboRegion = new TextureRegion(fbo.getColorBufferTexture());
                 fboRegion.flip(false, true);
                 batch.enableBlending();
             	needUpdate=false;
                camera.position.set(pos);
                camera.zoom = zoom;
                camera.update();
            }
            // Optional pattern overlay, drawn on screen only and not into the canvas.
            if (isPattern) {
                batch1.begin();
                patternSprite.draw(batch1);
                batch1.end();
            }
            batch.begin();
            if (isSmoke) effect.draw(batch, delta);
            if (!isTackeScreenshot) {
                // The finger tool draws no sprite, and no tool sprite appears in a screenshot
                // frame.
                if (CURRENT_DEVICE!=FINGER_DEVICE) curDeviceSprite.draw(batch);
            }
            batch.end();
            // From now on frames draw the canvas texture rather than re-baking the background.
            addTexture = true;
            // Controls are skipped on screenshot frames, so they are not in the captured image.
            if (showControls) {if (!isTackeScreenshot) contrStage.draw();}
            // Reads the screen flipped so row order matches the PNG, copies it into a pixmap,
            // encodes it and writes it; if sharing was requested the game's action resolver opens
            // a share dialog for the file.
            if (isTackeScreenshot) {
                byte[] pixels = ScreenUtils.getFrameBufferPixels(true);
                Pixmap pixmap = new Pixmap(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), Pixmap.Format.RGBA8888);
                ByteBuffer pixelsBuffer = pixmap.getPixels();
                pixelsBuffer.clear();
                pixelsBuffer.put(pixels);
                pixelsBuffer.position(0);
                byte[] png = null;
                try {
                    png = PNG.toPNG(pixmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pixmap.dispose();
                String out = Gdx.files.getExternalStoragePath()+"Pyro/"+fName;
                FileHandle fh = new FileHandle(out);
                fh.writeBytes(png, false);
                isTackeScreenshot = false;
                if (isSharing) {
                    game.getActionResolver().getShareDialog(out);
                    isSharing = false;
                }
                fName = "test.png";
            }

    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Sets up everything the other methods rely on.
        float w = Gdx.graphics.getWidth();
        float h = Gdx.graphics.getHeight();
        // Strokes use startOverdrive as the halo factor from here on.
        overdraw = startOverdrive;
        // Camera centred on the origin, so the background, placed at minus half its size, fills
        // the view.
        camera = new OrthographicCamera(w, h);
        camera.position.set(0, 0, 0);
        batch = new SpriteBatch();
        batch1 = new SpriteBatch();
        texture = game.atlas;
        textureBack = texture.findRegion("back10");
		backSprite = new Sprite(textureBack);
		backSprite.setSize(w, h);
        backSprite.setPosition(-backSprite.getWidth() / 2, -backSprite.getHeight() / 2);
		fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
		fboRegion = new TextureRegion(fbo.getColorBufferTexture());
		fboRegion.flip(false, true);
		// The initial canvas is the first history entry, so undo's reset and cap logic start from
		// one buffer.
		history.add(fbo);
        lensDeviceSprite = new Sprite(texture.findRegion("lensTool"));
        lensDeviceSprite.setSize(lensDeviceSprite.getWidth(), lensDeviceSprite.getHeight());
        // The pyro image is loaded as its own texture with linear filtering; dispose releases it
        // separately from the atlas.
        Texture te = new Texture(Gdx.files.internal("data/textures/pyroActive-hd.png"));
        te.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        pyroDeviceSprite = new Sprite(te);
        pyroDeviceSprite.setSize(pyroDeviceSprite.getWidth(), pyroDeviceSprite.getHeight());
        fingerDeviceSprite = new Sprite(texture.findRegion("fingerActive-hd"));
        fingerDeviceSprite.setSize(fingerDeviceSprite.getWidth() * 0.6f, fingerDeviceSprite.getHeight() * 0.6f);
        curDeviceSprite = new Sprite(pyroDeviceSprite);
        curDeviceSprite.setOrigin(backSprite.getWidth() / 2, backSprite.getHeight() / 2);
        curDeviceSprite.setPosition(-curDeviceSprite.getWidth() / 2, -curDeviceSprite.getHeight() / 2);
        shader = new ShaderProgram(Gdx.files.internal("data/shaders/default.vert"), Gdx.files.internal("data/shaders/default.frag"));
        // Template offsets as fractions of each sprite's size; changeSizePos recomputes the pyro
        // ones through the shared curDevice vectors.
        pyroDeviceFingerOffset = new Vector2(pyroDeviceSprite.getWidth() / 1.65f, pyroDeviceSprite.getHeight() / 2.1f);
        pyroDeviceDrawOffset = new Vector2(pyroDeviceSprite.getWidth() / 2.6f, -pyroDeviceSprite.getHeight() / 2.2f);
        lensDeviceFingerOffset = new Vector2(lensDeviceSprite.getWidth() / 1.25f, lensDeviceSprite.getHeight() / 3);
        lensDeviceDrawOffset = new Vector2(lensDeviceSprite.getWidth() / 2.6f, -lensDeviceSprite.getHeight() / 3.1f);
        fingerDeviceFingerOffset = new Vector2(fingerDeviceSprite.getWidth() / 2f, fingerDeviceSprite.getHeight() / 2f);
        fingerDeviceDrawOffset = new Vector2(0f, 0f);
        curDeviceFingerOffset = pyroDeviceFingerOffset;
        curDeviceDrawOffset = pyroDeviceDrawOffset;
        changeSizePos(persents);
        contrStage = new StageControls(this);
        im = new InputMultiplexer();
        calculateOffsets();
        // The stage comes first so control widgets can consume touches before inp sees them.
        im.addProcessor(contrStage);
        im.addProcessor(inp);
        Gdx.input.setInputProcessor(im);
        // The effect is loaded with duration 0, so it stays idle until a touch switches its
        // emitter to continuous.
        setUpEffects();
    }

    /**
     * Scales pyro and finger sprites by 0.8 + 0.2 × persents (0.91 at 0.55) and derives the
     * offsets from the scaled size; the lens keeps its template size.
     */
    public void changeSizePos(float persents) {
        if (CURRENT_DEVICE == PYRO_DEVICE) {
            curDeviceSprite.setSize(pyroDeviceSprite.getWidth() * 0.8f + pyroDeviceSprite.getWidth() * persents * 0.2f, pyroDeviceSprite.getHeight() * 0.8f + pyroDeviceSprite.getHeight() * persents * 0.2f);
            curDeviceDrawOffset.x = curDeviceSprite.getWidth() / 2.3f;
            curDeviceDrawOffset.y = -curDeviceSprite.getHeight() / 1.85f;
            curDeviceFingerOffset.x = curDeviceSprite.getWidth() / 1.5f;
            curDeviceFingerOffset.y = curDeviceSprite.getHeight() / 2.6f;
        } else if (CURRENT_DEVICE == LENS_DEVICE) {
            curDeviceSprite.setSize(lensDeviceSprite.getWidth(), lensDeviceSprite.getHeight());
            curDeviceDrawOffset.x = curDeviceSprite.getWidth() / 2.39f;
            curDeviceDrawOffset.y = -curDeviceSprite.getHeight() / 2.3f;
            curDeviceFingerOffset.x = curDeviceSprite.getWidth() / 1.2f;
            curDeviceFingerOffset.y = curDeviceSprite.getHeight() / 4.5f;
        } else if (CURRENT_DEVICE == FINGER_DEVICE) {
            curDeviceSprite.setSize(fingerDeviceSprite.getWidth() * 0.8f + fingerDeviceSprite.getWidth() * persents * 0.2f, fingerDeviceSprite.getHeight() * 0.8f + fingerDeviceSprite.getHeight() * persents * 0.2f);
            curDeviceDrawOffset.x = 0;
            curDeviceDrawOffset.y = 0;
            curDeviceFingerOffset.x = fingerDeviceSprite.getWidth() / 2;
            curDeviceFingerOffset.y = fingerDeviceSprite.getHeight() / 2;
        }
    }

    public void setUpEffects() {
        effect = new ParticleEffect();
        // Particle definition file, with its images loaded from the same effects folder.
        effect.load(Gdx.files.internal("data/effects/Particles.p"), Gdx.files.internal("data/effects"));
        effect.setPosition(0, 0);
        effect.setDuration(0);
    }

    @Override
    public void hide() {
    }

    /**
     * Captures the whole screen flipped, encodes it as PNG and writes it. The pixmap is disposed
     * in finally even if encoding fails; on failure nothing is written.
     */
    public void saveScreenshot(FileHandle file) {
        Pixmap pixmap = getScreenshot(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        byte[] png;
        try {
            png = PNG.toPNG(pixmap);
        } catch (IOException eIO) {
            eIO.printStackTrace();
            return;
        } finally {
            pixmap.dispose();
        }
        file.writeBytes(png, false);
    }

    /**
     * Reads a block of the current framebuffer into a new RGBA pixmap that the caller must
     * dispose.
     */
    public Pixmap getScreenshot(int x, int y, int w, int h, boolean flipY) {
        // Pack alignment 1 keeps rows tightly packed at w × 4 bytes, which the row copy below
        // relies on.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        final Pixmap pixmap = new Pixmap(w, h, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);

        final int numBytes = w * h * 4;
        byte[] lines = new byte[numBytes];
        // glReadPixels returns rows bottom-up, so output row i takes source row h - i - 1; with h
        // = 3, row 0 comes from row 2. Without flipY the pixmap keeps that bottom-up order.
        if (flipY) {
            final int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            pixels.clear();
            pixels.put(lines);
        } else {
            pixels.clear();
            pixels.get(lines);
        }

        return pixmap;
    }
}
