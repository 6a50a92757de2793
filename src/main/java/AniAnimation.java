/*
 * Loads a binary animation resource into lookup tables and plays it back. The constructor reads
 * sprite source rectangles, each frame's sprite list with offsets, and each animation's timed
 * steps. play() picks an animation and resets its timers, update() advances it one tick at a time,
 * and draw() or drawAt() blits the current frame's sprites. Sprites can be hidden by filter tables
 * keyed on the tier of Game.equipment[1]. activeAnim starts at -1, which update() and draw() both
 * treat as stopped, so nothing moves or shows until play() runs.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AniAnimation {
    public String imageName;
    public Image image;
    /**
     * -1 means no animation is running; update() sets it back to -1 once the last step's time runs
     * out, which also stops draw().
     */
    public int activeAnim = -1;
    public int animIndex;
    public int posX;
    public int posY;
    /**
     * Sprite source rectangles as {x, y, width, height} in the sheet, indexed by the sprite number
     * stored in frameSprites.
     */
    public int[][] regions;
    public int[] frameCounts;
    /**
     * The number of rows read here also sets how many frames frameCounts, frameOffsets and
     * frameSprites hold.
     */
    public int[][] boxes;
    /**
     * Per frame and sprite slot, the {x, y} offset added to posX and posY when drawing.
     */
    public int[][][] frameOffsets;
    /**
     * Per frame and slot, {sprite number into regions, transform passed to drawRegion}; slots at
     * or past frameCounts[frame] stay zero.
     */
    public byte[][][] frameSprites;
    public int[] animFrameCounts;
    /**
     * Per animation and step, {duration in ticks, frame number, unused}; only the first two
     * columns are filled from the file.
     */
    public int[][][] frameData;
    public int frameIndex;
    public int frameTimeLeft;
    public int elapsed;
    public int totalTime;
    public int frameImage;
    /**
     * When non-zero, sprite rows above posY + clipOffset are clipped away.
     */
    public int clipOffset;
    public int[][] filterRanges;
    public byte[] filterValues;

    public AniAnimation(String fileName) {
        this.load(fileName);
    }

    private void load(String path) {
        // The stream is parsed strictly in sequence, so the steps below must keep the file's field
        // order.
        InputStream in = this.getClass().getResourceAsStream(path);
        DataInputStream dataIn = new DataInputStream(in);
        try {
            // The name is a one-byte length followed by that many two-byte chars from readChar.
            byte nameLength = dataIn.readByte();
            this.imageName = "";
            for (int i = 0; i < nameLength; i++) {
                this.imageName = this.imageName + dataIn.readChar();
            }
            // The name "null" marks a sheet with no image of its own, so drawFrame falls back to
            // the caller's defaultImage.
            if (this.imageName.equals("null")) {
                this.image = null;
            } else {
                this.image = ImageLoader.loadImage(this.imageName);
            }
            System.out.println(this.imageName);
            byte regionCount = dataIn.readByte();
            this.regions = new int[regionCount][4];
            for (int i = 0; i < regionCount; i++) {
                for (int j = 0; j < 4; j++) {
                    this.regions[i][j] = dataIn.readInt();
                }
            }
            byte boxCount = dataIn.readByte();
            this.boxes = new int[boxCount][8];
            for (int i = 0; i < this.boxes.length; i++) {
                for (int j = 0; j < this.boxes[i].length; j++) {
                    this.boxes[i][j] = dataIn.readInt();
                }
            }
            this.frameCounts = new int[boxCount];
            for (int i = 0; i < boxCount; i++) {
                this.frameCounts[i] = dataIn.readByte();
            }
            // maxFrames sizes the slot dimension for every frame, but only the first
            // frameCounts[i] slots are read; a frame with 3 sprites consumes 3 × (2 bytes + 2
            // ints) = 30 bytes.
            byte maxFrames = dataIn.readByte();
            this.frameOffsets = new int[boxCount][maxFrames][2];
            this.frameSprites = new byte[boxCount][maxFrames][2];
            for (int i = 0; i < boxCount; i++) {
                for (int j = 0; j < maxFrames; j++) {
                    // For each used slot the two sprite bytes are read before its two offset ints.
                    for (int k = 0; k < this.frameSprites[i][j].length; k++) {
                        if (j < this.frameCounts[i]) {
                            this.frameSprites[i][j][k] = dataIn.readByte();
                        }
                    }
                    for (int k = 0; k < this.frameOffsets[i][j].length; k++) {
                        if (j < this.frameCounts[i]) {
                            this.frameOffsets[i][j][k] = dataIn.readInt();
                        }
                    }
                }
            }
            byte animCount = dataIn.readByte();
            this.animFrameCounts = new int[animCount];
            for (int i = 0; i < animCount; i++) {
                this.animFrameCounts[i] = dataIn.readByte();
            }
            // Each animation reads only its first animFrameCounts[i] steps, two ints each, and
            // leaves the rest zero.
            byte frameDataCount = dataIn.readByte();
            this.frameData = new int[animCount][frameDataCount][3];
            for (int i = 0; i < animCount; i++) {
                for (int j = 0; j < frameDataCount; j++) {
                    for (int k = 0; k < 2; k++) {
                        if (j < this.animFrameCounts[i]) {
                            this.frameData[i][j][k] = dataIn.readInt();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource or a short file, is only printed, leaving
            // the tables not yet read null.
            System.out.println("loadANI error");
            System.out.println(e);
        } finally {
            try {
                dataIn.close();
            } catch (Exception e) {
            }
        }
    }

    public void setFilterRanges(int[][] ranges) {
        this.filterRanges = ranges;
    }

    public void setFilterValues(byte[] values) {
        this.filterValues = values;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Starts animation animNum at (x, y) from its first step and primes frameTimeLeft with that
     * step's duration.
     */
    public void play(int animNum, int x, int y) {
        this.animIndex = animNum;
        this.posX = x;
        this.posY = y;
        this.activeAnim = animNum;
        this.frameIndex = 0;
        this.frameTimeLeft = this.frameData[this.animIndex][this.frameIndex][0];
        this.totalTime = this.elapsed = 0;
        // Sums every step's duration; zero-filled unused steps add nothing, so durations {3, 2, 4}
        // give 9.
        for (int i = 0; i < this.frameData[this.animIndex].length; i++) {
            this.totalTime += this.frameData[this.animIndex][i][0];
        }
    }

    public void draw(Graphics g, Image defaultImage) {
        if (this.activeAnim != -1) {
            // The current step is resolved to its frame number on every call, so steps advanced by
            // update() show on the next draw.
            this.frameImage = this.frameData[this.animIndex][this.frameIndex][1];
            this.drawFrame(g, defaultImage, this.frameImage);
        }
    }

    public void drawAt(Graphics g, Image defaultImage, int x, int y) {
        if (this.activeAnim != -1) {
            this.setPosition(x, y);
            this.frameImage = this.frameData[this.animIndex][this.frameIndex][1];
            this.drawFrame(g, defaultImage, this.frameImage);
        }
    }

    /**
     * The frameIndex parameter is a frame number taken from frameData, not the step counter field
     * of the same name.
     */
    public void drawFrame(Graphics g, Image defaultImage, int frameIndex) {
        for (int i = 0; i < this.frameCounts[frameIndex]; i++) {
            byte spriteIndex = this.frameSprites[frameIndex][i][0];
            // Without filter values a sprite is shown when it lies in the tier's range,
            // with them it is shown when it appears in the tier's list
            boolean visible = false;
            if (this.filterRanges != null) {
                if (this.filterValues == null) {
                    if (Game.equipment[1] != null) {
                        // Tier of the item in equipment slot 1, minus one and clamped at 0, so
                        // tiers 0 and 1 share row 0; with no item, row 0 is used.
                        int tier = Game.equipment[1].tier - 1;
                        if (tier < 0) {
                            tier = 0;
                        }
                        // Range mode: with filterRanges[tier] = {4, 7}, sprites 4 to 7 inclusive
                        // are drawn.
                        if (spriteIndex >= this.filterRanges[tier][0] && spriteIndex <= this.filterRanges[tier][1]) {
                            visible = true;
                        }
                    } else if (spriteIndex >= this.filterRanges[0][0] && spriteIndex <= this.filterRanges[0][1]) {
                        visible = true;
                    }
                } else if (Game.equipment[1] != null) {
                    visible = false;
                    int tier = Game.equipment[1].tier - 1;
                    if (tier < 0) {
                        tier = 0;
                    }
                    // List mode: the row is scanned for an entry equal to the sprite number.
                    for (int j = 0; j < this.filterRanges[tier].length; j++) {
                        if (spriteIndex == this.filterRanges[tier][j]) {
                            visible = true;
                        }
                    }
                } else {
                    visible = false;
                    for (int j = 0; j < this.filterRanges[0].length; j++) {
                        if (spriteIndex == this.filterRanges[0][j]) {
                            visible = true;
                        }
                    }
                }
            } else {
                visible = true;
            }
            if (visible) {
                int drawX = this.posX + this.frameOffsets[frameIndex][i][0];
                int drawY = this.posY + this.frameOffsets[frameIndex][i][1];
                int texX = this.regions[spriteIndex][0];
                int texY = this.regions[spriteIndex][1];
                int width = this.regions[spriteIndex][2];
                int height = this.regions[spriteIndex][3];
                byte rotation = this.frameSprites[frameIndex][i][1];
                // Example: posY 100, clipOffset 20, drawY 110, height 30 gives a clip from y 120
                // of height 30 - (120 - 110) = 20, hiding the sprite's top 10 rows.
                if (this.clipOffset != 0 && this.posY + this.clipOffset > drawY) {
                    g.setClip(drawX, this.posY + this.clipOffset, width, height - (this.posY + this.clipOffset - drawY));
                } else {
                    g.setClip(drawX, drawY, width, height);
                }
                if (this.image != null) {
                    if (rotation == 0) {
                        // Without a transform the whole sheet is drawn shifted so the region's
                        // corner lands on (drawX, drawY), and the clip keeps only that region
                        // visible.
                        g.drawImage(this.image, drawX - texX, drawY - texY, 0);
                    } else {
                        // drawRegion applies the stored transform to the source rectangle; MIDP
                        // treats anchor 0 as top-left.
                        g.drawRegion(this.image, texX, texY, width, height, rotation, drawX, drawY, 0);
                    }
                } else if (rotation == 0) {
                    g.drawImage(defaultImage, drawX - texX, drawY - texY, 0);
                } else {
                    g.drawRegion(defaultImage, texX, texY, width, height, rotation, drawX, drawY, 0);
                }
            }
        }
    }

    /**
     * Advances one tick. With step durations {2, 1}: tick 1 takes frameTimeLeft from 2 to 1, tick
     * 2 loads step 1 and drops it to 0, tick 3 finds no step 2 and stops, so step 0 is drawn for
     * two ticks and step 1 for one.
     */
    public void update() {
        if (this.activeAnim != -1) {
            if (this.frameTimeLeft <= 1) {
                this.frameIndex++;
                // The end is decided by animFrameCounts, not by the length of the frameData row.
                if (this.frameIndex < this.animFrameCounts[this.animIndex]) {
                    this.frameTimeLeft = this.frameData[this.animIndex][this.frameIndex][0];
                } else {
                    this.activeAnim = -1;
                }
            }
            this.frameTimeLeft--;
            this.elapsed++;
        }
    }
}
