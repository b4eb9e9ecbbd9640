/*
 * Runs the per-tick behaviour of the non-player sprites held in a SpritePool, choosing the logic
 * by sprite type id (10 to 42) and, within a type, by getTypeId. onFrame is the dispatcher: it
 * handles simple types inline and hands the rest to private update methods. Those methods read the
 * bound player and TileMap, pick animations with setFrame, add sprites with insertSprite and
 * release slots with setFree, and advanceMotion then runs for the slot. Per-sprite counters live
 * in an 18-entry short table reached through the accessor pairs near the end, and several of its
 * slots also hold links to other pool indices, written by bindPlayer or by the spawning code.
 * bindPlayer has to run before onFrame, since nearly every branch dereferences the player field,
 * and shared GameCanvas fields carry dialog, transition and win signals out of the pool.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

import com.action.SpritePool;
import com.action.TileMap;

/**
 * Inherits the pooled sprite slots from SpritePool. Most methods take a pool index and reach
 * position, box, animation and link data through inherited getters such as getPosX, getBoxX,
 * getAnimIndex, getLayer and getPriority, plus the per-slot short array returned by getFrameTable.
 */
public final class NpcBehavior extends SpritePool {

    /**
     * Canvas shared with the game loop. Behaviour code writes its fields directly (dialogMode,
     * dialogOffsetX, dialogCount, state, won, warping, lastTileX/lastTileY, waveKills) and reads
     * fadeDone and waveType, which is how these sprites start dialogs, transitions and the win
     * state.
     */
    GameCanvas canvas;
    /**
     * The single player sprite, always addressed as index 0 in the getPosX(0)-style calls. It
     * stays null until bindPlayer stores it, and onFrame, the update methods and the beam painters
     * all dereference it.
     */
    Player2 player;
    /**
     * Source for behaviour choices. nextInt() % 3 lies in -2..2 because Java's remainder keeps the
     * dividend's sign; the pickers pass it through GameCore.abs and add 1 to choose among modes 1
     * to 3.
     */
    Random random;

    /**
     * Per-type reset pass that does nothing until canvas.fadeDone is true. For most combat types
     * it zeroes hp (slot 0), and often it also sets state (slot 2) to 2, which the walker update
     * methods send into updateAnimation's death sequence. Types listed with a bare return, and
     * unlisted types, are left untouched.
     */
    public final void updateFrame(int index)
    {
        if(!canvas.fadeDone)
        {
            return;
        }
        switch(getSpriteTypeId(index))
        {
        case 10:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 11:
            // Sub-type 0 is zeroed like the other walkers. Sub-type 1, which paintOverlay inserts
            // at the lower end of its drawn column, is freed instead.
            switch(getTypeId(index))
            {
            case 0:
                setHp(index, (short)0);
                setState(index, (short)2);
                break;

            case 1:
                setFree(index, true);
                break;

            default:
                break;
            }
            return;

        case 12:
            setHp(index, (short)0);
            return;

        case 13:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 14:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 15:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 16:
            switch(getTypeId(index))
            {
            case 0:
                setHp(index, (short)0);
                setState(index, (short)2);
                break;

            case 1:
                setFree(index, true);
                break;

            default:
                break;
            }
            return;

        case 17:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 18:
            setHp(index, (short)0);
            setState(index, (short)2);
            return;

        case 19:
            setHp(index, (short)0);
            return;

        case 20:
            setHp(index, (short)0);
            break;

        case 22:
            setHp(index, (short)0);
            return;

        case 23:
            return;

        case 24:
            return;

        case 25:
            return;

        case 28:
            return;

        case 30:
            return;

        case 31:
            return;

        case 32:
            // Type 32 keeps its health in a different slot for each sub-type (hp, mode or phase;
            // see onFrame), so all three are zeroed whichever sub-type this is.
            switch(getTypeId(index))
            {
            case 0:
            case 1:
            case 2:
                setHp(index, (short)0);
                setMode(index, (short)0);
                setPhase(index, (short)0);
                break;

            default:
                break;
            }
            return;

        case 33:
            return;

        case 34:
            return;

        case 35:
            return;

        case 36:
            return;

        case 37:
            return;

        case 38:
            // Leaves a type-26 sprite at its own position and then releases the slot, the same
            // pairing onFrame uses whenever a type-38 sprite is destroyed.
            insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
            setFree(index, true);
            return;

        case 39:
            setHp(index, (short)0);
            return;

        case 40:
            setHp(index, (short)0);
            return;

        case 41:
            return;

        case 42:
            return;

        default:
            break;
        }
    }

    /**
     * alwaysPaint is handed to SpritePool unchanged. The player is not known yet, so bindPlayer
     * must be called before the first onFrame.
     */
    public NpcBehavior(boolean alwaysPaint, GameCanvas canvas) {
        super(alwaysPaint);
        this.canvas = canvas;
        random = new Random();
    }

    /**
     * Draws the boss health bar across the bottom of the screen. It does nothing while
     * GameCanvas.checkFieldNine() returns true.
     */
    public final void paintForeground(Graphics g, int i)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return;
        }
        // Only the four boss types get this bar, and only while their hp is non-zero, so the bar
        // vanishes on the tick hp reaches 0.
        if((getSpriteTypeId(i) == 12 || getSpriteTypeId(i) == 19 || getSpriteTypeId(i) == 39 || getSpriteTypeId(i) == 40) && getHp(i) != 0)
        {
            // Resets the clip to the whole screen so the bar draws whatever clip earlier drawing
            // left behind.
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Centres a 102-px frame at (screenWidth - 102) / 2. A 240-px screen, for example,
            // gives j = 69 and a frame from 69 to 171; k keeps the bar 20 px above the bottom
            // edge.
            int j = (GameCore.screenWidth - 100) - 2 >> 1;
            int k = GameCore.screenHeight - 20;
            // Eight rows, two per grey shade, form the empty track inside the inner outline. The
            // same eight rows are then overdrawn in red tones up to the fill length.
            g.setColor(206, 198, 187);
            g.drawRect(j, k, 102, 11);
            g.setColor(11, 20, 25);
            g.drawRect(j + 1, k + 1, 100, 9);
            g.setColor(203, 203, 203);
            g.drawLine(j + 2, k + 2, j + 100, k + 2);
            g.drawLine(j + 2, k + 3, j + 100, k + 3);
            g.setColor(137, 137, 137);
            g.drawLine(j + 2, k + 4, j + 100, k + 4);
            g.drawLine(j + 2, k + 5, j + 100, k + 5);
            g.setColor(88, 88, 88);
            g.drawLine(j + 2, k + 6, j + 100, k + 6);
            g.drawLine(j + 2, k + 7, j + 100, k + 7);
            g.setColor(136, 136, 136);
            g.drawLine(j + 2, k + 8, j + 100, k + 8);
            g.drawLine(j + 2, k + 9, j + 100, k + 9);
            g.setColor(237, 206, 197);
            // The fill ends at j + hp * 20. The 5 hp that bindPlayer gives these four types
            // reaches j + 100, the right end of the track, and each lost point removes 20 px; hp
            // 2, for instance, draws from j + 2 to j + 40.
            g.drawLine(j + 2, k + 2, j + getHp(i) * 20, k + 2);
            g.drawLine(j + 2, k + 3, j + getHp(i) * 20, k + 3);
            g.setColor(250, 107, 83);
            g.drawLine(j + 2, k + 4, j + getHp(i) * 20, k + 4);
            g.drawLine(j + 2, k + 5, j + getHp(i) * 20, k + 5);
            g.setColor(204, 61, 37);
            g.drawLine(j + 2, k + 6, j + getHp(i) * 20, k + 6);
            g.drawLine(j + 2, k + 7, j + getHp(i) * 20, k + 7);
            g.setColor(229, 102, 111);
            g.drawLine(j + 2, k + 8, j + getHp(i) * 20, k + 8);
            g.drawLine(j + 2, k + 9, j + getHp(i) * 20, k + 9);
        }
    }

    /**
     * Per-tick update for one pool slot. It fills the cooldown slot if it is unset, lets the four
     * boss types count canvas.dialogMode up to start their dialog, and dispatches on sprite type
     * (and sub-type) to inline code or an update method. It ends with advanceMotion unless a
     * branch returned early.
     */
    public final void onFrame(int index)
    {
        // A cooldown of 0 is treated as not yet set and is refilled from GameCore.countNothing.
        // bindPlayer fills it too, and getCooldown reports 0 while GameCanvas.checkFieldNine()
        // holds, which causes a refill on those ticks.
        if(getCooldown(index) == 0)
        {
            setCooldown(index, (short)GameCore.countNothing(this, index));
        }
        // Bosses 12, 19, 39 and 40 pick their dialog portrait offset (0, 64, 96 or 128) each tick
        // while canvas.dialogMode is negative, and they face mirrored during that countdown.
        if((getSpriteTypeId(index) == 12 || getSpriteTypeId(index) == 19 || getSpriteTypeId(index) == 39 || getSpriteTypeId(index) == 40) && canvas.dialogMode < 0)
        {
            switch(getSpriteTypeId(index))
            {
            case 12:
                canvas.dialogOffsetX = 0;
                break;

            case 19:
                canvas.dialogOffsetX = 64;
                break;

            case 39:
                canvas.dialogOffsetX = 96;
                break;

            case 40:
                canvas.dialogOffsetX = 128;
                break;

            default:
                break;
            }
            // dialogMode counts up by one per tick, so a start of -3 reaches 0 on the third tick.
            // That tick loads the lines for this type, sets dialogMode to 1 (which ends this
            // block), clears hitState and moves canvas.state to 9.
            canvas.dialogMode++;
            setMirrored(index, true);
            if(canvas.dialogMode == 0)
            {
                canvas.setDialogLines(getSpriteTypeId(index));
                canvas.dialogMode = 1;
                canvas.hitState = 0;
                canvas.state = 9;
            }
        }
        switch(getSpriteTypeId(index))
        {
        case 10:
            approachPlayer(index);
            break;

        case 11:
            switch(getTypeId(index))
            {
            case 0:
                patrol(index);
                break;

            case 1:
                {
                    int spare = 0;
                    // the linked sprite index is packed as layer * 100 + priority
                    int linked;
                    // Follows a type-11 sprite rebuilt from layer and priority; paintOverlay
                    // passes its own index split the same way (index / 100 and index % 100, or
                    // index and -1) as the last two insertSprite arguments. While that sprite
                    // shows animation 3, its offset slots hold the lower end of the drawn column
                    // and this sprite is moved there; any other animation frees it.
                    if(getPriority(index) != -1)
                    {
                        linked = getLayer(index) * 100 + getPriority(index);
                    } else
                    {
                        linked = getLayer(index);
                    }
                    if(getAnimIndex(linked) == 3)
                    {
                        setPosition(index, getOffsetX(linked), getOffsetY(linked));
                        break;
                    }
                    setFree(index, true);
                    break;
                }

            default:
                break;
            }
            break;

        case 12:
            updateWanderer(index);
            break;

        case 13:
            updateCrawler(index);
            break;

        case 14:
            updateLeaper(index);
            break;

        case 15:
            updateSpitter(index);
            break;

        case 16:
            switch(getTypeId(index))
            {
            case 0:
                updateShooter(index);
                break;

            case 1:
                // Sub-type 1 is the shot updateShooter inserts (type 16, fourth argument 1).
                // Touching the player calls player.startAttack() and leaves a type-26 sprite. A
                // mid-height wall leaves the same sprite without touching the player, and leaving
                // the screen frees it silently.
                if(GameCore.overlapsCentered(player, 0, this, index))
                {
                    player.startAttack();
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                if(isBlockedLeftMid(index) || isBlockedRightMid(index))
                {
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                if(!GameCore.isOnScreen(this, index))
                {
                    setFree(index, true);
                }
                break;

            default:
                break;
            }
            break;

        case 17:
            updateTurret(index);
            break;

        case 18:
            updateGuard(index);
            break;

        case 19:
            updateChaser(index);
            break;

        case 20:
            try
            {
                // Loses one hp on each tick that tryAttackSimple reports contact, so a held attack
                // drains it quickly. Below half of max hp it switches once to animation getTypeId
                // + 9; sub-type 2, for example, shows animation 11.
                if(tryAttackSimple(player, this, index))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    if(getHp(index) < getMaxHp(index) >> 1 && getAnimIndex(index) != getTypeId(index) + 9)
                    {
                        setFrame(index, getTypeId(index) + 9, 0);
                    }
                    // On death it leaves a type-21 sprite 20 px above, runs spawnDeathEffect,
                    // frees itself and returns, so advanceMotion is skipped for this tick.
                    if(getHp(index) <= 0)
                    {
                        insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        spawnDeathEffect(index);
                        setFree(index, true);
                        return;
                    }
                    // spawnEffect adds at most one type-27 sprite per owner until the type-27
                    // branch below clears the owner's flag slot.
                    spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                } else
                {
                    setState(index, (short)0);
                }
                GameCore.updateWalker(player, this, index, true, true, true);
                break;
            } catch(Exception exception)
            {
                // An exception in this branch is printed with the slot and both type ids, and the
                // tick still reaches advanceMotion.
                System.out.println(new StringBuffer().append("npc error index = ").append(index).append("  typeID = ").append(getSpriteTypeId(index)).append("  type = ").append(getTypeId(index)).toString());
                break;
            }

        case 21:
            // Range is forced to 1 on each tick it differs, and the sprite is freed once
            // getAnchorOffset reports 2.
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            if(getAnchorOffset(index) == 2)
            {
                setFree(index, true);
            }
            break;

        case 22:
            updateBarrier(index);
            break;

        case 23:
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            updatePuller(index);
            break;

        case 24:
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            updateGate(index);
            break;

        case 25:
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            updateCarrier(index);
            break;

        case 26:
            if(getRange(index) != 3)
            {
                setRange(index, (short)1);
            }
            // Short-lived: the timer slot counts ticks, so a sprite starting at timer 0 is freed
            // on its third update, when the timer reaches 3.
            setTimer(index, (short)(getTimer(index) + 1));
            if(getTimer(index) > 2)
            {
                setFree(index, true);
            }
            break;

        case 27:
            try
            {
                if(getRange(index) != 1)
                {
                    setRange(index, (short)1);
                }
                int spare = 0;
                // Rebuilds the owner index the same way the type-11 marker does. The owner is the
                // sprite whose spawnEffect call inserted this one with its index split into the
                // last two arguments.
                int linked;
                if(getPriority(index) != -1)
                {
                    linked = getLayer(index) * 100 + getPriority(index);
                } else
                {
                    linked = getLayer(index);
                }
                // When the owner is back in state 0 or has reached state 2, this effect is freed
                // and the owner's flag slot is reset to 0, which lets the owner's next spawnEffect
                // insert a fresh one. A freed owner also frees it.
                if(getState(linked) == 0 || getState(linked) == 2)
                {
                    setFree(index, true);
                    setFlag(linked, (short)0);
                }
                if(isFree(linked))
                {
                    setFree(index, true);
                }
                break;
            } catch(Exception exception)
            {
                break;
            }

        case 28:
            // Mode 0 means the sprite is moving freely. A non-zero mode holds the pool index of a
            // type-32 or type-22 sprite it has run into and is stopped against.
            if(getMode(index) == 0)
            {
                // Entering animation 1 restores the direction stored in the base slots into the
                // offsets, which were zeroed when the sprite stopped. moveNpc then updates the
                // offsets from the tile underneath, and they are saved back to base.
                if(getAnimIndex(index) != 1)
                {
                    setFrame(index, 1, 0);
                    setOffsetX(index, getBaseX(index));
                    setOffsetY(index, getBaseY(index));
                }
                switch(getTypeId(index))
                {
                case 0:
                    moveNpc(index, 3);
                    setBaseX(index, getOffsetX(index));
                    setBaseY(index, getOffsetY(index));
                    break;

                case 1:
                    moveNpc(index, 2);
                    setBaseX(index, getOffsetX(index));
                    setBaseY(index, getOffsetY(index));
                    break;

                default:
                    break;
                }
                // Scans the whole pool for a live type-32 or type-22 sprite within 50 px on both
                // axes. Overlapping one stops this sprite (offsets zeroed, animation 0) and
                // records that index in mode; moving clear of the recorded one puts mode back to
                // 0.
                for(int other = 0; other < getCapacity(); other++)
                {
                    if((getSpriteTypeId(other) == 32 || getSpriteTypeId(other) == 22) && !isFree(other) && GameCore.abs(getPosX(index) - getPosX(other)) < 50 && GameCore.abs(getPosY(index) - getPosY(other)) < 50)
                    {
                        if(GameCore.overlapsCentered(this, index, this, other))
                        {
                            setMode(index, (short)other);
                            setOffsetX(index, (short)0);
                            setOffsetY(index, (short)0);
                            setFrame(index, 0, 0);
                        } else
                        if(getMode(index) == other)
                        {
                            setMode(index, (short)0);
                        }
                    }
                }
            }
            // Drops the link once the recorded sprite has been freed, for example a type-22 sprite
            // destroyed in updateBarrier. The next mode-0 tick then sees an animation other than 1
            // and restores the stored direction.
            if(isFree(getMode(index)))
            {
                setMode(index, (short)0);
            }
            // A 1x1 probe at the bottom of the player's box, lying inside this sprite while the
            // player has no target index, hands the sprite's offsets to player.setPendingMove, so
            // a player standing on it moves by the same step.
            if(GameCore.overlapsRect(player.getPosX(0), player.getPosY(0) + player.getBoxY(0) + player.getBoxHeight(0), 1, 1, this, index) && player.getTargetIndex() == -1)
            {
                player.setPendingMove((byte)getOffsetX(index), (byte)getOffsetY(index));
            }
            GameCore.updateWalker(player, this, index, true, false, false);
            break;

        case 29:
            // Except while getAnchorOffset reports 3 or 4, the sprite runs GameCore.updateWalker.
            // During those two values it releases the player's target id and blocking flag if they
            // point at this index.
            if(getAnchorOffset(index) != 3 && getAnchorOffset(index) != 4)
            {
                GameCore.updateWalker(player, this, index, true, false, false);
                break;
            }
            if(player.getTargetId() == index)
            {
                player.setTargetId(-1);
                player.setBlocking(false);
            }
            break;

        case 30:
            // A priority of 0 makes the sprite an unconditional trigger: overlap starts a
            // transition to getLayer(index), passing true when the player is right of the sprite
            // and false when left. At equal x nothing happens this tick.
            if(GameCore.overlapsCentered(player, 0, this, index) && getPriority(index) == 0)
            {
                if(player.getPosX(0) > getPosX(index))
                {
                    canvas.startTransition(getLayer(index), true, (byte)0, (byte)0, true);
                } else
                if(player.getPosX(0) < getPosX(index))
                {
                    canvas.startTransition(getLayer(index), false, (byte)0, (byte)0, true);
                }
            }
            // A non-zero priority is a threshold on canvas.dialogCount, which the boss death paths
            // set to 1, 2 or 3 when GameCore.mission is 8. With priority 2, for example, the
            // trigger works only after updateChaser has set 2 or updateFlyer has set 3.
            if(getPriority(index) != 0 && canvas.dialogCount >= getPriority(index) && GameCore.overlapsCentered(player, 0, this, index))
            {
                canvas.startTransition(getLayer(index), false, (byte)0, (byte)0, true);
            }
            break;

        case 31:
            // Touching the player frees the sprite and adds 5, 3 or 1 to GameCore.score for
            // sub-types 0, 1 and 2. spawnDeathEffect inserts these with the sub-type chosen from
            // the dying sprite's layer.
            if(GameCore.overlapsCentered(player, 0, this, index))
            {
                setFree(index, true);
                switch(getTypeId(index))
                {
                case 0:
                    GameCore.score += 5;
                    break;

                case 1:
                    GameCore.score += 3;
                    break;

                case 2:
                    GameCore.score++;
                    break;

                default:
                    break;
                }
            }
            // Animation getTypeId + 3 (3, 4 or 5) is terminal: the sprite is freed when its anchor
            // offset reaches 12, and the return skips both the landing check and advanceMotion.
            if(getAnimIndex(index) == getTypeId(index) + 3)
            {
                if(getAnchorOffset(index) == 12)
                {
                    setFree(index, true);
                }
                return;
            }
            // The tests run left to right, so a layer of 0 skips the check and handleFall is
            // called only while mode is still 0. On the landing tick handleFall snaps the sprite
            // to the ground, and this switch sets animation 7, 9 or 11 and mode 1, after which the
            // fall check is no longer made.
            if(getLayer(index) != 0 && getMode(index) == 0 && handleFall(index))
            {
                switch(getTypeId(index))
                {
                case 0:
                    if(getAnimIndex(index) != 7)
                    {
                        setFrame(index, 7, 0);
                        setMode(index, (short)1);
                    }
                    break;

                case 1:
                    if(getAnimIndex(index) != 9)
                    {
                        setFrame(index, 9, 0);
                        setMode(index, (short)1);
                    }
                    break;

                case 2:
                    if(getAnimIndex(index) != 11)
                    {
                        setFrame(index, 11, 0);
                        setMode(index, (short)1);
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        case 32:
            // Each sub-type keeps its own health pair: sub-type 0 uses hp against max hp, sub-type
            // 1 mode against subMode, and sub-type 2 phase against counter. paintAttached draws
            // the same pairs, and above half health a hit plays the first hit animation, at or
            // below half the second.
            switch(getTypeId(index))
            {
            case 0:
                // With max hp 10, for example, hits use animation 3 while hp is 6 to 10 and
                // animation 4 from hp 5 down, because 10 >> 1 is 5 and the test is strictly
                // greater.
                if(getHp(index) > getMaxHp(index) >> 1)
                {
                    if(tryAttack(player, this, index, (byte)0, (byte)3))
                    {
                        setHp(index, (short)(getHp(index) - 1));
                        setState(index, (short)1);
                        spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                    } else
                    if(getAnimIndex(index) == 3)
                    {
                        // A tick without contact while the hit animation still shows returns to
                        // animation 0 and state 0 and refills health, so the whole pool must be
                        // drained in one unbroken run of contact ticks.
                        setFrame(index, 0, 0);
                        setState(index, (short)0);
                        setHp(index, getMaxHp(index));
                    }
                } else
                if(tryAttack(player, this, index, (byte)0, (byte)4))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                } else
                if(getAnimIndex(index) == 4)
                {
                    setFrame(index, 0, 0);
                    setState(index, (short)0);
                    setHp(index, getMaxHp(index));
                }
                // Reaching zero sets state 2, leaves a type-21 sprite 20 px up, runs
                // spawnDeathEffect, and then calls resetNpc, which frees the slot and clears the
                // player's references to it.
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                    insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    spawnDeathEffect(index);
                    resetNpc(index);
                }
                // When the player's target index is -1, any non-idle animation is reset and health
                // is refilled, so damage does not carry over once the player's target has been
                // cleared.
                if(player.getTargetIndex() == -1 && getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                    setState(index, (short)0);
                    setHp(index, getMaxHp(index));
                }
                break;

            case 1:
                // Same pattern with mode as current health, subMode as its maximum, idle animation
                // 1 and hit animations 5 and 6.
                if(getMode(index) > getSubMode(index) >> 1)
                {
                    if(tryAttack(player, this, index, (byte)1, (byte)5))
                    {
                        setMode(index, (short)(getMode(index) - 1));
                        setState(index, (short)1);
                        spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                    } else
                    if(getAnimIndex(index) == 5)
                    {
                        setFrame(index, 1, 0);
                        setState(index, (short)0);
                        setMode(index, getSubMode(index));
                    }
                } else
                if(tryAttack(player, this, index, (byte)1, (byte)6))
                {
                    setMode(index, (short)(getMode(index) - 1));
                    setState(index, (short)1);
                    spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                } else
                if(getAnimIndex(index) == 6)
                {
                    setFrame(index, 1, 0);
                    setState(index, (short)0);
                    setMode(index, getSubMode(index));
                }
                if(getMode(index) <= 0)
                {
                    setState(index, (short)2);
                    insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    spawnDeathEffect(index);
                    resetNpc(index);
                }
                if(player.getTargetIndex() == -1 && getAnimIndex(index) != 1)
                {
                    setFrame(index, 1, 0);
                    setState(index, (short)0);
                    setMode(index, getSubMode(index));
                }
                break;

            case 2:
                // Same pattern with phase as current health, counter as its maximum, idle
                // animation 2 and hit animations 5 and 6.
                if(getPhase(index) > getCounter(index) >> 1)
                {
                    if(tryAttack(player, this, index, (byte)1, (byte)5))
                    {
                        setPhase(index, (short)(getPhase(index) - 1));
                        setState(index, (short)1);
                        spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                    } else
                    if(getAnimIndex(index) == 5)
                    {
                        setFrame(index, 1, 0);
                        setState(index, (short)0);
                        setPhase(index, getCounter(index));
                    }
                } else
                if(tryAttack(player, this, index, (byte)1, (byte)6))
                {
                    setPhase(index, (short)(getPhase(index) - 1));
                    setState(index, (short)1);
                    spawnEffect(getPosX(index), getPosY(index), index, (byte)27);
                } else
                if(getAnimIndex(index) == 6)
                {
                    setFrame(index, 1, 0);
                    setState(index, (short)0);
                    setPhase(index, getCounter(index));
                }
                if(getPhase(index) <= 0)
                {
                    setState(index, (short)2);
                    insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    spawnDeathEffect(index);
                    resetNpc(index);
                }
                if(player.getTargetIndex() == -1 && getAnimIndex(index) != 2)
                {
                    setFrame(index, 2, 0);
                    setState(index, (short)0);
                    setPhase(index, getCounter(index));
                }
                break;

            default:
                break;
            }
            GameCore.updateWalker(player, this, index, true, true, true);
            break;

        case 33:
            switch(getTypeId(index))
            {
            case 0:
                // While the player overlaps, animation 1 shows and player.setAttackCooldown
                // receives this index. Leaving restores animation 0 and resets the value to -1
                // only if it still holds this index, so a claim made by another sprite is left
                // intact.
                if(GameCore.overlapsCentered(player, 0, this, index))
                {
                    if(getAnimIndex(index) != 1)
                    {
                        setFrame(index, 1, 0);
                    }
                    if(player.getAttackCooldown() != index)
                    {
                        player.setAttackCooldown(index);
                    }
                    break;
                }
                if(getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                }
                if(player.getAttackCooldown() == index)
                {
                    player.setAttackCooldown(-1);
                }
                break;

            case 1:
                // Paired with type 36 sub-type 1, which inserts this sprite passing its own index
                // as the ninth insertSprite argument and sets its own mode to 1. This sprite is
                // freed once the sprite at getLayer(index) is back in mode 0.
                if(getMode(getLayer(index)) == 0)
                {
                    setFree(index, true);
                }
                break;

            default:
                break;
            }
            break;

        case 34:
            // Outside canvas state 9 and before the win flag is set, animation 0 advances to 2 and
            // animation 1 to 3. The sprite is freed only while it shows 2 or 3 and getAnchorOffset
            // reports 0.
            if(canvas.state != 9 && !canvas.won)
            {
                if(getAnimIndex(index) == 0)
                {
                    setFrame(index, 2, 0);
                } else
                if(getAnimIndex(index) == 1)
                {
                    setFrame(index, 3, 0);
                }
            }
            if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3 || getAnchorOffset(index) != 0)
            {
                break;
            }
            setFree(index, true);
            break;

        case 35:
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            switch(getTypeId(index))
            {
            case 0:
                // Acts only while handleFall reports ground. bindPlayer stores in subMode the
                // index of the sub-type-1 sprite with the same layer, and this sprite drives that
                // partner's timer.
                if(handleFall(index))
                {
                    // Contact requires an unmirrored player left of the box's left edge, in pose 8
                    // and confirmed by tryAttackSimple. The player is then nudged 1 px per tick
                    // toward the point 30 px left of that edge, so a player 35 px left of the edge
                    // moves one pixel right.
                    if(!player.isMirrored(0) && player.getPosX(0) < getPosX(index) + getBoxX(index) && player.getPose() == 8)
                    {
                        if(tryAttackSimple(player, this, index))
                        {
                            if(player.getPosX(0) < getPosX(index) + getBoxX(index) - 30)
                            {
                                player.setPosition(0, player.getPosX(0) + 1, player.getPosY(0));
                            } else
                            if(player.getPosX(0) > getPosX(index) + getBoxX(index) - 30)
                            {
                                player.setPosition(0, player.getPosX(0) - 1, player.getPosY(0));
                            }
                            if(getAnimIndex(index) == 0 || getAnimIndex(index) != 1)
                            {
                                setFrame(index, 1, 0);
                            }
                            // Stance 0 raises the partner's timer toward 0 and stance 1 lowers it
                            // to no less than -40, one step per tick. This keeps the timer between
                            // -40 and 0, the range bindPlayer starts at -40 when GameCore.paused
                            // is set.
                            if(player.getStance() == 0)
                            {
                                if(getTimer(getSubMode(index)) < 0)
                                {
                                    setTimer(getSubMode(index), (short)(getTimer(getSubMode(index)) + 1));
                                }
                            } else
                            if(player.getStance() == 1 && getTimer(getSubMode(index)) > -40)
                            {
                                setTimer(getSubMode(index), (short)(getTimer(getSubMode(index)) - 1));
                            }
                        } else
                        if(getAnimIndex(index) == 1)
                        {
                            setFrame(index, 0, 0);
                        }
                    } else
                    if(getAnimIndex(index) == 1)
                    {
                        setFrame(index, 0, 0);
                    }
                    GameCore.updateWalker(player, this, index, true, true, true);
                }
                break;

            case 1:
                // The first tick with both offsets 0 records the current position as the anchor.
                // After that, y is the anchor y plus twice the timer, so the -40 floor lifts the
                // sprite 80 px above its anchor and a timer of 0 puts it back.
                if(getOffsetX(index) == 0 && getOffsetY(index) == 0)
                {
                    setOffsetX(index, (short)getPosX(index));
                    setOffsetY(index, (short)getPosY(index));
                }
                setPosition(index, getOffsetX(index), getOffsetY(index) + (getTimer(index) << 1));
                GameCore.updateWalker(player, this, index, true, true, true);
                break;

            default:
                break;
            }
            break;

        case 36:
            switch(getTypeId(index))
            {
            case 0:
                // Moves only while animation 2 plays, at speed 4 along the tile codes moveNpc
                // reads, and stops (velocity 0) on tile code 9. bindPlayer puts it into animation
                // 1 when GameCore.paused is set.
                if(getAnimIndex(index) == 2)
                {
                    moveNpc(index, 4);
                    if(TileMap.getTile(getPosX(index), getPosY(index)) == 9)
                    {
                        setVelocity(index, (byte)0, (byte)0);
                    }
                }
                // Same carry test as type 28: when the bottom point of the player's box lies
                // inside this sprite and the player has no target index, the offsets go to
                // setPendingMove.
                if(GameCore.overlapsRect(player.getPosX(0), player.getPosY(0) + player.getBoxY(0) + player.getBoxHeight(0), 1, 1, this, index) && player.getTargetIndex() == -1)
                {
                    player.setPendingMove((byte)getOffsetX(index), (byte)getOffsetY(index));
                }
                GameCore.updateWalker(player, this, index, true, false, false);
                break;

            case 1:
                // Overlap outside animation 5 inserts one type-33 sub-type-1 sprite 20 px right
                // and 60 px up on the first tick (mode 0 to 1). It then claims
                // player.setAttackCooldown with this index.
                if(GameCore.overlapsCentered(player, 0, this, index) && getAnimIndex(index) != 5)
                {
                    if(getMode(index) == 0)
                    {
                        setMode(index, (short)1);
                        insertSprite(getPosX(index) + 20, getPosY(index) - 60, (short)33, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
                    }
                    if(player.getAttackCooldown() != index)
                    {
                        player.setAttackCooldown(index);
                    }
                    break;
                }
                // Leaving releases the claim and puts mode back to 0, which makes the inserted
                // type-33 sprite free itself on its next update. If another sprite has taken the
                // claim meanwhile, mode stays 1.
                if(player.getAttackCooldown() == index)
                {
                    player.setAttackCooldown(-1);
                    setMode(index, (short)0);
                }
                break;

            default:
                break;
            }
            break;

        case 37:
            if(getRange(index) != 1)
            {
                setRange(index, (short)1);
            }
            // Overlap gives the player drill level 1 or 2 according to sub-type, sets ducking and
            // switches to mode 1, after which the sprite flies to the view corner and is freed.
            if(GameCore.overlapsCentered(player, 0, this, index))
            {
                switch(getTypeId(index))
                {
                case 0:
                    player.setDrillLevel((byte)1);
                    break;

                case 1:
                    player.setDrillLevel((byte)2);
                    break;

                default:
                    break;
                }
                player.setDucking(true);
                setMode(index, (short)1);
            }
            if(getMode(index) == 1)
            {
                if(!GameCore.isOnScreen(this, index))
                {
                    setFree(index, true);
                }
                int dx = 0;
                int dy = 0;
                // Two legs toward the point 10 px inside the view's top-left corner (the TileMap
                // offsets, the same origin the paint methods subtract), first on y and then on x.
                // Each leg steps -8 while beyond the target and +1 while short of it, and advances
                // only on exact equality. If each tick moves by the velocity, a start 35 px below
                // takes five -8 steps to 5 px above, then five +1 steps back.
                switch(getSubMode(index))
                {
                case 0:
                    if(getPosY(index) > TileMap.getOffsetY() + 10)
                    {
                        dy = -8;
                        break;
                    }
                    if(getPosY(index) < TileMap.getOffsetY() + 10)
                    {
                        dy = 1;
                        break;
                    }
                    if(getPosY(index) == TileMap.getOffsetY() + 10)
                    {
                        setSubMode(index, (short)1);
                    }
                    break;

                case 1:
                    if(getPosX(index) > TileMap.getOffsetX() + 10)
                    {
                        dx = -8;
                        break;
                    }
                    if(getPosX(index) < TileMap.getOffsetX() + 10)
                    {
                        dx = 1;
                        break;
                    }
                    if(getPosX(index) == TileMap.getOffsetX() + 10)
                    {
                        setSubMode(index, (short)2);
                    }
                    break;

                case 2:
                    setFree(index, true);
                    break;

                default:
                    break;
                }
                // Velocity is set on every mode-1 tick, so the tick that finishes a leg has dx and
                // dy both 0 and holds the sprite still.
                setVelocity(index, (byte)dx, (byte)dy);
            }
            break;

        case 38:
            switch(getTypeId(index))
            {
            case 0:
                // Mode 0 is the outgoing shot. Overlap with the player's box while the player is
                // in stance 1 turns it around: mode 1, mirror flipped, and the return skips the
                // screen check and advanceMotion for this tick. Otherwise centred overlap calls
                // player.startAttack(), leaves a type-26 sprite and frees the shot.
                if(getMode(index) == 0)
                {
                    if(GameCore.overlapsBox(player, 0, this, index) && player.getStance() == 1)
                    {
                        setMode(index, (short)1);
                        setMirrored(index, !isMirrored(index));
                        return;
                    }
                    if(GameCore.overlapsCentered(player, 0, this, index))
                    {
                        player.startAttack();
                        insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        setFree(index, true);
                    }
                } else
                {
                    int spare = 0;
                    int linked;
                    if(getPriority(index) != -1)
                    {
                        linked = getLayer(index) * 100 + getPriority(index);
                    } else
                    {
                        linked = getLayer(index);
                    }
                    // In mode 1 the shot looks for its owner, rebuilt from layer and priority in
                    // the same split updateSummoner passes at insertion. Hitting the owner puts it
                    // into animation 15, which updateSummoner answers by losing one hp.
                    if(GameCore.overlapsCentered(this, linked, this, index))
                    {
                        insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        setFree(index, true);
                        setFrame(linked, 15, 0);
                    }
                }
                // A shot that leaves the screen is released in either mode.
                if(!GameCore.isOnScreen(this, index))
                {
                    setFree(index, true);
                }
                break;

            case 1:
                // Mirror of sub-type 0, except that the player turns this shot around in stance 0
                // instead of 1.
                if(getMode(index) == 0)
                {
                    if(GameCore.overlapsBox(player, 0, this, index) && player.getStance() == 0)
                    {
                        setMode(index, (short)1);
                        setMirrored(index, !isMirrored(index));
                        return;
                    }
                    if(GameCore.overlapsCentered(player, 0, this, index))
                    {
                        player.startAttack();
                        insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        setFree(index, true);
                    }
                } else
                {
                    int spare = 0;
                    int linked;
                    if(getPriority(index) != -1)
                    {
                        linked = getLayer(index) * 100 + getPriority(index);
                    } else
                    {
                        linked = getLayer(index);
                    }
                    if(GameCore.overlapsCentered(this, linked, this, index))
                    {
                        insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        setFree(index, true);
                        setFrame(linked, 15, 0);
                    }
                }
                if(!GameCore.isOnScreen(this, index))
                {
                    setFree(index, true);
                }
                break;

            case 2:
                // Sub-type 2, inserted 70 px above updateSummoner during its mode 3, only checks
                // its own position and is freed once it is above the view's top edge.
                if(getPosY(index) < TileMap.getOffsetY())
                {
                    setFree(index, true);
                }
                break;

            case 3:
                // Sub-type 3, dropped four at a time by updateSummoner, calls player.startAttack()
                // on contact. It is destroyed with a type-26 sprite when either bottom corner of
                // its box reaches a solid tile.
                if(GameCore.overlapsCentered(player, 0, this, index))
                {
                    player.startAttack();
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                if(!isGroundedLeft(index) && !isGroundedRight(index))
                {
                    break;
                }
                insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                setFree(index, true);
                break;

            case 4:
            case 5:
            case 6:
                // Sub-types 4, 5 and 6 are inserted by updateChaser, updateLeaper and
                // updateWanderer, which pass 1 as the ninth insertSprite argument when they are
                // mirrored and 0 otherwise. Here the mirror flag is taken from getLayer every
                // tick, with 0 meaning unmirrored.
                if(getLayer(index) == 0)
                {
                    setMirrored(index, false);
                } else
                {
                    setMirrored(index, true);
                }
                // Sub-type 5 alone is also destroyed when GameCore.overlapsBox(player, 0, ...)
                // holds, the same test tryAttack uses for a player's hit, and this does not hurt
                // the player.
                if(GameCore.overlapsBox(player, 0, this, index) && getTypeId(index) == 5)
                {
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                if(GameCore.overlapsCentered(player, 0, this, index))
                {
                    player.startAttack();
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                // A mid-height wall ends these shots too.
                if(isBlockedLeftMid(index) || isBlockedRightMid(index))
                {
                    insertSprite(getPosX(index), getPosY(index), (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                    setFree(index, true);
                }
                if(!GameCore.isOnScreen(this, index))
                {
                    setFree(index, true);
                }
                break;

            default:
                break;
            }
            break;

        case 39:
            try
            {
                // Any exception from updateFlyer prints a separator line, and the tick carries on
                // to advanceMotion.
                updateFlyer(index);
                break;
            } catch(Exception exception)
            {
                System.out.println("------");
                break;
            }

        case 40:
            updateSummoner(index);
            break;

        case 41:
            switch(getTypeId(index))
            {
            case 1:
                {
                    // Records its start position once, then sinks by the timer: y is the start y
                    // plus the timer, and the timer moves one unit per tick between 0 and
                    // getBoxHeight.
                    if(getOffsetX(index) == 0 && getOffsetY(index) == 0)
                    {
                        setOffsetX(index, (short)getPosX(index));
                        setOffsetY(index, (short)getPosY(index));
                    }
                    // Checks the up to nine switch indices that bindPlayer stored across hp, flag,
                    // subMode, phase, counter, step, round, range and deathTimer. A switch showing
                    // animation 4 counts as primary when its priority is 0 and as secondary
                    // otherwise.
                    int primaryCount = 0;
                    int secondaryCount = 0;
                    if(getAnimIndex(getHp(index)) == 4)
                    {
                        if(getPriority(getHp(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getFlag(index)) == 4)
                    {
                        if(getPriority(getFlag(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getSubMode(index)) == 4)
                    {
                        if(getPriority(getSubMode(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getPhase(index)) == 4)
                    {
                        if(getPriority(getPhase(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getCounter(index)) == 4)
                    {
                        if(getPriority(getCounter(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getStep(index)) == 4)
                    {
                        if(getPriority(getStep(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getRound(index)) == 4)
                    {
                        if(getPriority(getRound(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getRange(index)) == 4)
                    {
                        if(getPriority(getRange(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    if(getAnimIndex(getDeathTimer(index)) == 4)
                    {
                        if(getPriority(getDeathTimer(index)) == 0)
                        {
                            primaryCount++;
                        } else
                        {
                            secondaryCount++;
                        }
                    }
                    // The sprite is active only when at least three secondary switches and no
                    // primary switch are on. Three secondary switches plus one primary, for
                    // example, keep it inactive.
                    if(secondaryCount >= 3 && primaryCount == 0)
                    {
                        if(getTimer(index) < getBoxHeight(index))
                        {
                            setTimer(index, (short)(getTimer(index) + 1));
                        }
                        if(getMode(index) == 0)
                        {
                            // On the tick the state changes (mode 0 to 1 here, 1 to 0 below), it
                            // saves the view origin into canvas.lastTileX/lastTileY, sets
                            // canvas.state to 9 and warping, puts the player into pose 0 with 77
                            // and starts a transition to 51 in the player's facing. Mode then
                            // prevents a repeat until the state flips again.
                            canvas.lastTileX = TileMap.getOffsetX();
                            canvas.lastTileY = TileMap.getOffsetY();
                            canvas.state = 9;
                            setMode(index, (short)1);
                            canvas.warping = true;
                            player.setPose((byte)0, 77);
                            canvas.startTransition((byte)51, player.isMirrored(0), (byte)0, (byte)0, false);
                        }
                    } else
                    {
                        // While inactive, the timer sinks back toward 0, and a mode of 1 triggers
                        // the reverse transition once.
                        if(getTimer(index) > 0)
                        {
                            setTimer(index, (short)(getTimer(index) - 1));
                        }
                        if(getMode(index) == 1)
                        {
                            canvas.lastTileX = TileMap.getOffsetX();
                            canvas.lastTileY = TileMap.getOffsetY();
                            canvas.state = 9;
                            setMode(index, (short)0);
                            canvas.warping = true;
                            player.setPose((byte)0, 77);
                            canvas.startTransition((byte)51, player.isMirrored(0), (byte)0, (byte)0, false);
                        }
                    }
                    setPosition(index, getOffsetX(index), getOffsetY(index) + getTimer(index));
                    GameCore.updateWalker(player, this, index, true, true, true);
                    break;
                }

            case 2:
                // Pushed like type 35: an unmirrored player in pose 8, left of the box and in
                // contact, is nudged toward the point 30 px left of the box edge. Stance 0 lowers
                // this sprite's own timer toward 0, while stance 1 raises it to at most 40.
                if(!player.isMirrored(0) && player.getPosX(0) < getPosX(index) + getBoxX(index) && player.getPose() == 8 && tryAttackSimple(player, this, index))
                {
                    if(player.getPosX(0) < getPosX(index) + getBoxX(index) - 30)
                    {
                        player.setPosition(0, player.getPosX(0) + 1, player.getPosY(0));
                    } else
                    if(player.getPosX(0) > getPosX(index) + getBoxX(index) - 30)
                    {
                        player.setPosition(0, player.getPosX(0) - 1, player.getPosY(0));
                    }
                    if(player.getStance() == 0)
                    {
                        if(getTimer(index) > 0)
                        {
                            setTimer(index, (short)(getTimer(index) - 1));
                        }
                    } else
                    if(player.getStance() == 1 && getTimer(index) < 40)
                    {
                        setTimer(index, (short)(getTimer(index) + 1));
                    }
                }
                GameCore.updateWalker(player, this, index, true, true, true);
                break;

            case 3:
                // Acts as a switch: animation 4 while it overlaps the sprite whose index
                // bindPlayer stored in its mode (the same-layer sub-type 4), animation 3
                // otherwise. Sub-type 1 reads animation 4 as "on".
                if(GameCore.overlapsCentered(this, index, this, getMode(index)))
                {
                    if(getAnimIndex(index) != 4)
                    {
                        setFrame(index, 4, 0);
                    }
                    break;
                }
                if(getAnimIndex(index) != 3)
                {
                    setFrame(index, 3, 0);
                }
                break;

            case 4:
                if(getOffsetX(index) == 0 && getOffsetY(index) == 0)
                {
                    setOffsetX(index, (short)getPosX(index));
                    setOffsetY(index, (short)getPosY(index));
                }
                // Slides right of its recorded start by the timer of the sprite in its mode, which
                // bindPlayer sets to the same-layer sub-type 2. Pushing that sprite to timer 40
                // therefore moves this one 40 px, which can carry it onto a sub-type-3 switch.
                setPosition(index, getOffsetX(index) + getTimer(getMode(index)), getOffsetY(index));
                break;

            default:
                break;
            }
            break;

        case 42:
            // Mode 0 waits for the player. Sub-type 0 triggers when the player's x lies inside the
            // box span and within 320 px vertically, sub-type 1 when the player's y lies inside
            // the box span and within 240 px horizontally. Triggering records the tile code
            // underneath in subMode and picks animation 2 or 3.
            if(getMode(index) == 0)
            {
                switch(getTypeId(index))
                {
                case 0:
                    if(player.getPosX(0) > getPosX(index) + getBoxX(index) && player.getPosX(0) < getPosX(index) + getBoxX(index) + getBoxWidth(index) && GameCore.abs(player.getPosY(0) - getPosY(index)) <= 320)
                    {
                        setMode(index, (short)1);
                        setSubMode(index, (short)TileMap.getTile(getPosX(index), getPosY(index)));
                        setFrame(index, 2, 0);
                    }
                    break;

                case 1:
                    if(player.getPosY(0) > getPosY(index) + getBoxY(index) && player.getPosY(0) < getPosY(index) + getBoxY(index) + getBoxHeight(index) && GameCore.abs(player.getPosX(0) - getPosX(index)) <= 240)
                    {
                        setMode(index, (short)1);
                        setSubMode(index, (short)TileMap.getTile(getPosX(index), getPosY(index)));
                        setFrame(index, 3, 0);
                    }
                    break;

                default:
                    break;
                }
            }
            // In mode 1 it moves along moveNpc's tile codes at a speed taken from getLayer, so
            // each sprite's layer value sets its speed.
            if(getMode(index) == 1)
            {
                moveNpc(index, (int)getLayer(index));
            }
            // Contact in either overlap direction calls player.takeDamage() on every tick it
            // lasts, where most other hazards here call player.startAttack().
            if(GameCore.overlapsCentered(player, 0, this, index) || GameCore.overlapsBox(this, index, player, 0))
            {
                player.takeDamage();
            }
            GameCore.updateWalker(player, this, index, true, true, true);
            break;

        default:
            break;
        }
        // Runs for every type unless a branch returned early (type 20 on death, type 31 in its
        // terminal animation, a type-38 shot being turned around), in which case that slot skips
        // motion for the tick.
        advanceMotion(index);
    }

    /**
     * Type-12 boss logic. Animation 0 marks it inactive and skips the whole body, which is how the
     * boss stays frozen after its death sequence sets frame 0. Outside animation 3 it runs an
     * attack cycle keyed by subMode and advances the timer, and the parry check, contact damage
     * and death handling follow on each active tick.
     */
    private void updateWanderer(int index)
    {
        int spare = 0;
        if(getAnimIndex(index) != 0)
        {
            if(getAnimIndex(index) != 3)
            {
                switch(getSubMode(index))
                {
                // Idle: after more than 30 ticks it picks subMode 1, 2 or 3 at random, and turns
                // toward the player only if they are more than 30 px away on x.
                case 0:
                    if(getAnimIndex(index) != 4)
                    {
                        setFrame(index, 4, 0);
                    }
                    if(getTimer(index) > 30)
                    {
                        setTimer(index, (short)0);
                        setStep(index, (short)0);
                        setSubMode(index, (short)(GameCore.abs(random.nextInt() % 3) + 1));
                        if(GameCore.abs(getPosX(index) - player.getPosX(0)) > 30)
                        {
                            if(getPosX(index) > player.getPosX(0))
                            {
                                setMirrored(index, true);
                                break;
                            }
                            if(getPosX(index) < player.getPosX(0))
                            {
                                setMirrored(index, false);
                            }
                        }
                    }
                    break;

                case 1:
                    // Volley: the tick that chose this mode left the timer at 1, so shots fall at
                    // timer 20, 40 and 60. Each inserts type 38 sub-type 6 40 px to the facing
                    // side and 32 px up, and the third moves to recovery (subMode 5, animation 7).
                    if(getTimer(index) % 20 == 0)
                    {
                        int facing;
                        if(isMirrored(index))
                        {
                            facing = 1;
                        } else
                        {
                            facing = 0;
                        }
                        setFrame(index, 2, 0);
                        if(isMirrored(index))
                        {
                            insertSprite(getPosX(index) - 40, getPosY(index) - 32, (short)38, (byte)6, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        } else
                        {
                            insertSprite(getPosX(index) + 40, getPosY(index) - 32, (short)38, (byte)6, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        }
                        setStep(index, (short)(getStep(index) + 1));
                        if(getStep(index) >= 3)
                        {
                            setSubMode(index, (short)5);
                            setTimer(index, (short)0);
                            setStep(index, (short)0);
                            setFrame(index, 7, 0);
                        }
                    }
                    break;

                case 2:
                    // Single shot on the first tick the timer passes 20 (timer 21), then straight
                    // to recovery.
                    if(getTimer(index) > 20)
                    {
                        int facing;
                        if(isMirrored(index))
                        {
                            facing = 1;
                        } else
                        {
                            facing = 0;
                        }
                        setFrame(index, 2, 0);
                        if(isMirrored(index))
                        {
                            insertSprite(getPosX(index) - 40, getPosY(index) - 32, (short)38, (byte)6, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        } else
                        {
                            insertSprite(getPosX(index) + 40, getPosY(index) - 32, (short)38, (byte)6, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        }
                        setSubMode(index, (short)5);
                        setTimer(index, (short)0);
                        setStep(index, (short)0);
                        setFrame(index, 7, 0);
                    }
                    break;

                case 3:
                    // Charge: step 0 turns toward the player (if more than 30 px away), starts
                    // animation 5 and resets the timer. Step 1 switches to animation 6 when the
                    // box-top probe on the right side (when mirrored) or the left side (otherwise)
                    // meets a solid tile. Step 2 waits for the probe on the opposite side, then
                    // enters recovery and flips the sprite.
                    if(getStep(index) == 0)
                    {
                        if(GameCore.abs(getPosX(index) - player.getPosX(0)) > 30)
                        {
                            if(getPosX(index) > player.getPosX(0))
                            {
                                setMirrored(index, true);
                            } else
                            if(getPosX(index) < player.getPosX(0))
                            {
                                setMirrored(index, false);
                            }
                        }
                        setStep(index, (short)1);
                        setFrame(index, 5, 0);
                        setTimer(index, (short)0);
                    }
                    if(getStep(index) == 1 && (isBlockedRightFoot(index) && isMirrored(index) || isBlockedLeftFoot(index) && !isMirrored(index)))
                    {
                        setStep(index, (short)2);
                        setFrame(index, 6, 0);
                        setTimer(index, (short)0);
                    }
                    if(getStep(index) == 2)
                    {
                        if(getAnimIndex(index) != 6)
                        {
                            setFrame(index, 6, 0);
                        }
                        if(isBlockedLeftFoot(index) && isMirrored(index) || isBlockedRightFoot(index) && !isMirrored(index))
                        {
                            setSubMode(index, (short)5);
                            setTimer(index, (short)0);
                            setStep(index, (short)0);
                            setFrame(index, 7, 0);
                            setMirrored(index, !isMirrored(index));
                        }
                    }
                    break;

                case 5:
                    // Recovery ends once the animation has become 4, returning to idle with timer
                    // and step cleared.
                    if(getAnimIndex(index) == 4)
                    {
                        setSubMode(index, (short)0);
                        setTimer(index, (short)0);
                        setStep(index, (short)0);
                    }
                    break;

                default:
                    break;
                }
                setTimer(index, (short)(getTimer(index) + 1));
            }
            // The boss is vulnerable only in animations 3 and 7, and damage needs the player's
            // attack steps in order while contact lasts. getAnimStep 0 sets round to 1, step 1
            // with round 1 sets 2, and step 2 with round 2 costs one hp, plays animation 8 and
            // forces recovery. Reaching step 2 without that chain only resets to animation 4.
            if(tryAttackSimple(player, this, index) && (getAnimIndex(index) == 3 || getAnimIndex(index) == 7))
            {
                if(getAnimIndex(index) != 3)
                {
                    setFrame(index, 3, 0);
                }
                if(player.getAnimStep() == 0)
                {
                    setRound(index, (short)1);
                } else
                if(player.getAnimStep() == 1 && getRound(index) == 1)
                {
                    setRound(index, (short)2);
                }
                if(player.getAnimStep() == 2 && getRound(index) == 2)
                {
                    setRound(index, (short)0);
                    setFrame(index, 8, 0);
                    setHp(index, (short)(getHp(index) - 1));
                    setSubMode(index, (short)5);
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    insertSprite(getPosX(index) - 10, getPosY(index) - 30, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                } else
                if(player.getAnimStep() == 2 && getRound(index) != 2)
                {
                    setSubMode(index, (short)5);
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setRound(index, (short)0);
                    setFrame(index, 4, 0);
                }
            } else
            {
                // Losing contact cancels a partial chain and drops out of animation 3.
                setRound(index, (short)0);
                if(getAnimIndex(index) == 3)
                {
                    setFrame(index, 4, 0);
                }
            }
            // While alive, touching the player in either overlap direction calls
            // player.startAttack() every tick.
            if(getHp(index) > 0 && (GameCore.overlapsCentered(player, 0, this, index) || GameCore.overlapsBox(this, index, player, 0)))
            {
                player.startAttack();
            }
            // At zero hp the boss sits in subMode 10, which no cycle branch handles, while
            // stepDeath runs its bursts; from a zero death timer this takes 31 calls. At the end,
            // frame 0 halts the method. Mission 8 sets canvas.dialogCount to 1 (compared by
            // type-30 triggers), and any other mission sets canvas.won.
            if(getHp(index) <= 0)
            {
                setSubMode(index, (short)10);
                setRound(index, (short)0);
                if(getAnimIndex(index) != 0 && getAnimIndex(index) != 8)
                {
                    setFrame(index, 8, 0);
                }
                if(stepDeath(index))
                {
                    if(GameCore.mission != 8)
                    {
                        setFrame(index, 0, 0);
                        canvas.won = true;
                        return;
                    }
                    setFrame(index, 0, 0);
                    canvas.dialogCount = 1;
                }
            }
        }
    }

    /**
     * Type-19 boss logic. Animations 10 and 11 are its guard state, during which the mode cycle
     * and timer are skipped; otherwise mode picks one of three attacks after an idle spell, and
     * mode 5 waits for animation 0 before returning to idle.
     */
    private void updateChaser(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return;
        }
        int spare = 0;
        if(getAnimIndex(index) != 10 && getAnimIndex(index) != 11)
        {
            int facing;
            if(isMirrored(index))
            {
                facing = 1;
            } else
            {
                facing = 0;
            }
            switch(getMode(index))
            {
            case 0:
                if(getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                }
                // After more than 30 idle ticks it picks a mode from 1 to 3, and it faces the
                // player whenever their x positions differ.
                if(getTimer(index) > 30)
                {
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setMode(index, (short)(GameCore.abs(random.nextInt() % 3) + 1));
                    if(getPosX(index) > player.getPosX(0))
                    {
                        setMirrored(index, true);
                        break;
                    }
                    if(getPosX(index) < player.getPosX(0))
                    {
                        setMirrored(index, false);
                    }
                }
                break;

            case 1:
                // Mode 1: step 0 starts animation 1, and a solid box-top probe (right when
                // mirrored, left otherwise) ends the move through mode 5. Animation 4 becomes 14
                // while GameCore.overlapsHitArea reports the player and reverts when it does not.
                // In 14, the same three-step getAnimStep chain as updateWanderer, kept in subMode,
                // costs one hp.
                if(getStep(index) == 0)
                {
                    setFrame(index, 1, 0);
                    setStep(index, (short)1);
                }
                if(isBlockedLeftFoot(index) && isMirrored(index) || isBlockedRightFoot(index) && !isMirrored(index))
                {
                    setMode(index, (short)5);
                    setFrame(index, 0, 0);
                }
                if(getAnimIndex(index) == 4 && GameCore.overlapsHitArea(player, 0, this, index))
                {
                    setFrame(index, 14, 0);
                    break;
                }
                if(getAnimIndex(index) == 14 && !GameCore.overlapsHitArea(player, 0, this, index))
                {
                    setFrame(index, 4, 0);
                    break;
                }
                if(getAnimIndex(index) == 14 && GameCore.overlapsHitArea(player, 0, this, index))
                {
                    if(player.getAnimStep() == 0)
                    {
                        setSubMode(index, (short)1);
                    } else
                    if(player.getAnimStep() == 1 && getSubMode(index) == 1)
                    {
                        setSubMode(index, (short)2);
                    }
                    if(player.getAnimStep() == 2 && getSubMode(index) == 2)
                    {
                        setMode(index, (short)5);
                        setFrame(index, 12, 0);
                        setHp(index, (short)(getHp(index) - 1));
                        insertSprite(getPosX(index) - 10, getPosY(index) - 30, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        break;
                    }
                    if(player.getAnimStep() == 2 && getSubMode(index) != 2) {}
                }
                break;

            case 2:
                // Mode 2 keeps facing the player and holds animation 9 while they are more than 30
                // px apart on the facing side. Once within 30 px it switches to animation 8 and
                // mode 5.
                if(getPosX(index) > player.getPosX(0))
                {
                    setMirrored(index, true);
                } else
                if(getPosX(index) < player.getPosX(0))
                {
                    setMirrored(index, false);
                }
                if(isMirrored(index) && getPosX(index) - 30 > player.getPosX(0) || !isMirrored(index) && getPosX(index) + 30 < player.getPosX(0))
                {
                    if(getAnimIndex(index) != 9)
                    {
                        setFrame(index, 9, 0);
                    }
                    break;
                }
                setFrame(index, 8, 0);
                setMode(index, (short)5);
                break;

            case 3:
                // Mode 3 starts animation 5. When animation 6 appears, it inserts one type-38
                // sub-type-4 shot 20 px to the facing side and 25 px up, passing the facing (1
                // when mirrored) as the ninth argument. Step 2 then waits for animation 7 to move
                // on to mode 5.
                if(getStep(index) == 0)
                {
                    setFrame(index, 5, 0);
                    setStep(index, (short)1);
                    break;
                }
                if(getStep(index) == 1)
                {
                    if(getAnimIndex(index) == 6)
                    {
                        if(facing == 0)
                        {
                            insertSprite(getPosX(index) + 20, getPosY(index) - 25, (short)38, (byte)4, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        } else
                        {
                            insertSprite(getPosX(index) - 20, getPosY(index) - 25, (short)38, (byte)4, (byte)0, true, (byte)0, (byte)0, (byte)facing, (byte)0);
                        }
                        setStep(index, (short)2);
                    }
                    break;
                }
                if(getStep(index) == 2 && getAnimIndex(index) == 7)
                {
                    setMode(index, (short)5);
                }
                break;

            case 5:
                if(getAnimIndex(index) == 0)
                {
                    setMode(index, (short)0);
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setSubMode(index, (short)0);
                }
                break;

            default:
                break;
            }
            setTimer(index, (short)(getTimer(index) + 1));
        }
        // In idle (0), animation 9 or a guard animation, contact with the player's box starts
        // guard animation 10, with the mirror flag set opposite to the player's. The early return
        // then skips contact damage and the death check; losing contact ends the guard with
        // animation 0 and mode 5.
        if(getAnimIndex(index) == 0 || getAnimIndex(index) == 9 || getAnimIndex(index) == 10 || getAnimIndex(index) == 11)
        {
            if(GameCore.overlapsBox(player, 0, this, index))
            {
                if(getAnimIndex(index) != 10 && getAnimIndex(index) != 11)
                {
                    setFrame(index, 10, 0);
                    if(player.isMirrored(0))
                    {
                        setMirrored(index, false);
                        return;
                    }
                    setMirrored(index, true);
                }
                return;
            }
            if(getAnimIndex(index) == 10 || getAnimIndex(index) == 11)
            {
                setFrame(index, 0, 0);
                setMode(index, (short)5);
            }
        }
        if(getHp(index) > 0 && (GameCore.overlapsCentered(player, 0, this, index) || GameCore.overlapsBox(this, index, player, 0)))
        {
            player.startAttack();
        }
        // Death follows updateWanderer with animations 12 and 13, and mission 8 sets dialogCount 2
        // instead of the win flag. No animation test stops this method after death, so stepDeath
        // stays above 30 and the final branch repeats each tick.
        if(getHp(index) <= 0)
        {
            setMode(index, (short)10);
            setSubMode(index, (short)0);
            if(getAnimIndex(index) != 12 && getAnimIndex(index) != 13)
            {
                setFrame(index, 12, 0);
            }
            if(stepDeath(index))
            {
                if(GameCore.mission != 8)
                {
                    if(getAnimIndex(index) != 13)
                    {
                        setFrame(index, 13, 0);
                    }
                    canvas.won = true;
                    return;
                }
                if(getAnimIndex(index) != 13)
                {
                    setFrame(index, 13, 0);
                }
                canvas.dialogCount = 2;
            }
        }
    }

    /**
     * Type-39 boss logic. Animations 7 to 11 are its hit, fall and death states: while one of them
     * shows, the attack cycle is skipped and the sprite is pulled down instead.
     */
    private void updateFlyer(int index)
    {
        // Leaving through the view's top edge puts it back at the horizontal centre of the view,
        // 30 px below the top, in idle.
        if(getPosY(index) < TileMap.getOffsetY())
        {
            setPosition(index, TileMap.getOffsetX() + (GameCore.screenWidth >> 1), TileMap.getOffsetY() + 30);
            setMode(index, (short)0);
            setTimer(index, (short)0);
            setStep(index, (short)0);
            setSubMode(index, (short)0);
        }
        if(getAnimIndex(index) != 7 && getAnimIndex(index) != 8 && getAnimIndex(index) != 9 && getAnimIndex(index) != 10 && getAnimIndex(index) != 11)
        {
            // The GameCore.overlapsBox(player, 0, this, index) test is ignored during mode 1,
            // while the reverse-argument test still calls player.startAttack().
            if(GameCore.overlapsBox(player, 0, this, index) && getMode(index) != 1 || GameCore.overlapsBox(this, index, player, 0))
            {
                player.startAttack();
            }
            switch(getMode(index))
            {
            case 0:
                if(getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                }
                if(getTimer(index) > 30)
                {
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setMode(index, (short)(GameCore.abs(random.nextInt() % 3) + 1));
                    if(getPosX(index) > player.getPosX(0))
                    {
                        setMirrored(index, true);
                        break;
                    }
                    if(getPosX(index) < player.getPosX(0))
                    {
                        setMirrored(index, false);
                    }
                }
                break;

            case 1:
                // Mode 1, step 0: the sprite rises with animation 1 while it is more than half a
                // screen below the view top. Step 1 then slides toward the player with animation
                // 13 until within 5 px or blocked by a mid-height wall, and switches to animation
                // 2 and step 2.
                if(getStep(index) == 0)
                {
                    if(getPosY(index) - TileMap.getOffsetY() > GameCore.screenHeight >> 1)
                    {
                        if(getAnimIndex(index) != 1)
                        {
                            setFrame(index, 1, 0);
                        }
                        break;
                    }
                    setStep(index, (short)1);
                    break;
                }
                if(getStep(index) == 1)
                {
                    if(getPosX(index) > player.getPosX(0))
                    {
                        if(getPosX(index) - player.getPosX(0) > 5 && !isBlockedLeftMid(index))
                        {
                            if(getAnimIndex(index) != 13)
                            {
                                setFrame(index, 13, 0);
                            }
                            setMirrored(index, true);
                            break;
                        }
                        setFrame(index, 2, 0);
                        setStep(index, (short)2);
                        break;
                    }
                    if(getPosX(index) < player.getPosX(0))
                    {
                        if(player.getPosX(0) - getPosX(index) > 5 && !isBlockedRightMid(index))
                        {
                            if(getAnimIndex(index) != 13)
                            {
                                setFrame(index, 13, 0);
                            }
                            setMirrored(index, false);
                            break;
                        }
                        setFrame(index, 2, 0);
                        setStep(index, (short)2);
                    }
                    break;
                }
                if(getStep(index) == 2)
                {
                    // Step 2 uses the same hit-area swap (animations 3 and 12) and three-step
                    // chain as the other bosses. Completing it costs one hp, enters animation 7
                    // and inserts a type-26 sprite with 1 as the ninth argument.
                    if(getAnimIndex(index) == 3 && GameCore.overlapsHitArea(player, 0, this, index))
                    {
                        setFrame(index, 12, 0);
                    } else
                    if(getAnimIndex(index) == 12 && !GameCore.overlapsHitArea(player, 0, this, index))
                    {
                        setFrame(index, 3, 0);
                    } else
                    if(getAnimIndex(index) == 12 && GameCore.overlapsHitArea(player, 0, this, index))
                    {
                        if(player.getAnimStep() == 0)
                        {
                            setSubMode(index, (short)1);
                        } else
                        if(player.getAnimStep() == 1 && getSubMode(index) == 1)
                        {
                            setSubMode(index, (short)2);
                        }
                        if(player.getAnimStep() == 2 && getSubMode(index) == 2)
                        {
                            setMode(index, (short)5);
                            setStep(index, (short)3);
                            setFrame(index, 7, 0);
                            setHp(index, (short)(getHp(index) - 1));
                            insertSprite(getPosX(index) - 10, getPosY(index) - 30, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)1, (byte)0);
                        }
                    }
                    // Landing with all three bottom probes solid ends the dive: animation 0, mode
                    // 5, and the box bottom is moved to the pixel value TileMap.toPixelX gives for
                    // the tile that holds it.
                    if(isGroundedLeft(index) && isGroundedRight(index) && isGroundedCenter(index))
                    {
                        setFrame(index, 0, 0);
                        setMode(index, (short)5);
                        setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
                    }
                }
                break;

            case 2:
                // Mode 2 plays animation 4 or 5 until the box-top probe on the right (when
                // mirrored) or the left (otherwise) reports solid, then returns through mode 5.
                if(getAnimIndex(index) != 4 && getAnimIndex(index) != 5)
                {
                    setFrame(index, 4, 0);
                }
                if(isBlockedLeftFoot(index) && isMirrored(index) || isBlockedRightFoot(index) && !isMirrored(index))
                {
                    setFrame(index, 0, 0);
                    setMode(index, (short)5);
                }
                break;

            case 3:
                // Mode 3 fires the beam that paintEffects draws. While animation 6 shows, anchor
                // offsets 27 and 28 set the beam origin to 33,12 or 34,13 from the sprite's
                // position, with x negated when mirrored. Animation 0 afterwards moves on to step
                // 2 and mode 5.
                if(getStep(index) == 0)
                {
                    setFrame(index, 6, 0);
                    setStep(index, (short)1);
                    break;
                }
                if(getStep(index) == 1)
                {
                    if(getAnimIndex(index) == 6)
                    {
                        if(getAnchorOffset(index) == 27)
                        {
                            if(isMirrored(index))
                            {
                                setOffsetX(index, (short)-33);
                                setOffsetY(index, (short)12);
                                break;
                            }
                            setOffsetX(index, (short)33);
                            setOffsetY(index, (short)12);
                            break;
                        }
                        if(getAnchorOffset(index) == 28)
                        {
                            if(isMirrored(index))
                            {
                                setOffsetX(index, (short)-34);
                                setOffsetY(index, (short)13);
                                break;
                            }
                            setOffsetX(index, (short)34);
                            setOffsetY(index, (short)13);
                        }
                        break;
                    }
                    if(getAnimIndex(index) == 0)
                    {
                        setStep(index, (short)2);
                    }
                    break;
                }
                if(getStep(index) == 2)
                {
                    setMode(index, (short)5);
                    setFrame(index, 0, 0);
                }
                break;

            case 5:
                // Recovery waits for animation 0, then resets the cycle and moves the box bottom
                // onto the ground tile.
                if(getAnimIndex(index) == 0)
                {
                    setMode(index, (short)0);
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setSubMode(index, (short)0);
                    setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
                }
                break;

            default:
                break;
            }
            setTimer(index, (short)(getTimer(index) + 1));
        }
        // In the hit, fall and death animations it gets velocity (0, 8) while both bottom corners
        // are clear of solid tiles, and is moved onto the ground otherwise.
        if(getAnimIndex(index) == 7 || getAnimIndex(index) == 8 || getAnimIndex(index) == 9 || getAnimIndex(index) == 10 || getAnimIndex(index) == 11)
        {
            if(!isGroundedLeft(index) && !isGroundedRight(index))
            {
                setVelocity(index, (byte)0, (byte)8);
            } else
            {
                setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
            }
        }
        // At zero hp, outside animations 8 to 11, it enters mode 10 and animation 7. Once
        // stepDeath passes 30 while still in 7, it moves to animation 8, after which this test
        // stops matching.
        if(getHp(index) <= 0 && getAnimIndex(index) != 8 && getAnimIndex(index) != 9 && getAnimIndex(index) != 10 && getAnimIndex(index) != 11)
        {
            setMode(index, (short)10);
            setSubMode(index, (short)0);
            if(getAnimIndex(index) != 7 && getAnimIndex(index) != 8 && getAnimIndex(index) != 9 && getAnimIndex(index) != 10 && getAnimIndex(index) != 11)
            {
                setFrame(index, 7, 0);
            }
            if(stepDeath(index) && getAnimIndex(index) == 7)
            {
                setFrame(index, 8, 0);
            }
        }
        // Animation 11 is the final one: on every tick it shows, it sets canvas.won, or
        // canvas.dialogCount 3 when GameCore.mission is 8.
        if(getAnimIndex(index) == 11)
        {
            if(GameCore.mission != 8)
            {
                canvas.won = true;
                return;
            }
            canvas.dialogCount = 3;
        }
    }

    /**
     * Draws the type-39 beam and applies its damage, so the beam hurts only on frames when this
     * paint method runs. The beam starts at the position plus the offsets updateFlyer set for
     * anchor offsets 27 and 28, converted to screen coordinates by subtracting the TileMap
     * offsets.
     */
    public final void paintEffects(Graphics g, int index)
    {
        if(getSpriteTypeId(index) == 39 && getAnimIndex(index) == 6 && (getAnchorOffset(index) == 27 || getAnchorOffset(index) == 28))
        {
            int spareA = 0;
            int spareB = 0;
            int beamX = getPosX(index) + getOffsetX(index) - TileMap.getOffsetX();
            int beamY = getPosY(index) + getOffsetY(index) - TileMap.getOffsetY();
            g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // Seven one-pixel rows in fixed colours, each a full screen width long, extending left
            // when mirrored and right otherwise.
            for(int line = 0; line < 7; line++)
            {
                switch(line)
                {
                case 0:
                    g.setColor(10733300);
                    break;

                case 1:
                    g.setColor(16710132);
                    break;

                case 2:
                    g.setColor(13560057);
                    break;

                case 3:
                    g.setColor(10733300);
                    break;

                case 4:
                    g.setColor(10733300);
                    break;

                case 5:
                    g.setColor(4091879);
                    break;

                case 6:
                    g.setColor(6783983);
                    break;

                default:
                    break;
                }
                if(isMirrored(index))
                {
                    g.drawLine(beamX, beamY + line, beamX - GameCore.screenWidth, beamY + line);
                } else
                {
                    g.drawLine(beamX, beamY + line, beamX + GameCore.screenWidth, beamY + line);
                }
            }
            // The hit test adds the TileMap offsets back to work in map coordinates, and uses a
            // box one screen wide and 6 px tall on the same side as the drawn rows.
            if(isMirrored(index))
            {
                if(GameCore.overlapsRect(beamX - GameCore.screenWidth + TileMap.getOffsetX(), beamY + TileMap.getOffsetY(), GameCore.screenWidth, 6, player, 0))
                {
                    player.startAttack();
                    return;
                }
            } else
            if(GameCore.overlapsRect(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY(), GameCore.screenWidth, 6, player, 0))
            {
                player.startAttack();
            }
        }
    }

    /**
     * Type-40 boss logic. Animations 15 to 17 are its hurt and death states; outside them it idles
     * in mode 0, attacks in modes 1 to 3, and waits in mode 5 for animation 0, while contact calls
     * player.startAttack(). It does nothing while GameCanvas.checkFieldZero() returns true.
     */
    private void updateSummoner(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldZero())
        {
            return;
        }
        if(getAnimIndex(index) != 15 && getAnimIndex(index) != 16 && getAnimIndex(index) != 17)
        {
            switch(getMode(index))
            {
            case 0:
                if(getAnimIndex(index) != 0 && getAnimIndex(index) != 2 && getAnimIndex(index) != 3)
                {
                    setFrame(index, 0, 0);
                }
                // During timer 16 to 29 it faces the player once and plays animation 2 or 3 at
                // random. At exactly 30 neither branch runs, and from 31 it picks mode 1, 2 or 3.
                if(getTimer(index) > 15 && getTimer(index) < 30)
                {
                    if(getStep(index) == 0)
                    {
                        if(getPosX(index) > player.getPosX(0))
                        {
                            setMirrored(index, true);
                        } else
                        if(getPosX(index) < player.getPosX(0))
                        {
                            setMirrored(index, false);
                        }
                        setFrame(index, GameCore.abs(random.nextInt() % 2) + 2, 0);
                        setStep(index, (short)1);
                    }
                    break;
                }
                if(getTimer(index) > 30)
                {
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setMode(index, (short)(GameCore.abs(random.nextInt() % 3) + 1));
                    if(getPosX(index) > player.getPosX(0))
                    {
                        setMirrored(index, true);
                        break;
                    }
                    if(getPosX(index) < player.getPosX(0))
                    {
                        setMirrored(index, false);
                    }
                }
                break;

            case 1:
                // Mode 1 faces the player and flips a coin between step 1 (animation 7) and step 2
                // (animation 4).
                if(getStep(index) == 0)
                {
                    if(getPosX(index) > player.getPosX(0))
                    {
                        setMirrored(index, true);
                    } else
                    if(getPosX(index) < player.getPosX(0))
                    {
                        setMirrored(index, false);
                    }
                    if(GameCore.abs(random.nextInt() % 2) == 0)
                    {
                        setStep(index, (short)1);
                        setFrame(index, 7, 0);
                        break;
                    }
                    setStep(index, (short)2);
                    setFrame(index, 4, 0);
                    break;
                }
                if(getStep(index) == 1)
                {
                    // Step 1 throws on animation 8 with anchor offset 16: a type-38 sub-type-0
                    // shot 20 px to the facing side and 20 px up. The shot carries this sprite's
                    // index split into index / 100 and index % 100 (or index and -1 when 100 or
                    // less), which type 38 rebuilds to find its owner after being turned back.
                    if(getAnimIndex(index) == 8 && getAnchorOffset(index) == 16)
                    {
                        if(isMirrored(index))
                        {
                            if(index > 100)
                            {
                                insertSprite(getPosX(index) - 20, getPosY(index) - 20, (short)38, (byte)0, (byte)1, true, (byte)0, (byte)0, (byte)(index / 100), (byte)(index % 100));
                            } else
                            {
                                insertSprite(getPosX(index) - 20, getPosY(index) - 20, (short)38, (byte)0, (byte)1, true, (byte)0, (byte)0, (byte)index, (byte)-1);
                            }
                        } else
                        if(index > 100)
                        {
                            insertSprite(getPosX(index) + 20, getPosY(index) - 20, (short)38, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)(index / 100), (byte)(index % 100));
                        } else
                        {
                            insertSprite(getPosX(index) + 20, getPosY(index) - 20, (short)38, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)-1);
                        }
                        setMode(index, (short)5);
                    }
                    break;
                }
                // Step 2 does the same on animation 5 with anchor offset 13, but with sub-type 1,
                // which the player turns back in stance 0 instead of 1.
                if(getStep(index) == 2 && getAnimIndex(index) == 5 && getAnchorOffset(index) == 13)
                {
                    if(isMirrored(index))
                    {
                        if(index > 100)
                        {
                            insertSprite(getPosX(index) - 20, getPosY(index) - 20, (short)38, (byte)1, (byte)1, true, (byte)0, (byte)0, (byte)(index / 100), (byte)(index % 100));
                        } else
                        {
                            insertSprite(getPosX(index) - 20, getPosY(index) - 20, (short)38, (byte)1, (byte)1, true, (byte)0, (byte)0, (byte)index, (byte)-1);
                        }
                    } else
                    if(index > 100)
                    {
                        insertSprite(getPosX(index) + 20, getPosY(index) - 20, (short)38, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)(index / 100), (byte)(index % 100));
                    } else
                    {
                        insertSprite(getPosX(index) + 20, getPosY(index) - 20, (short)38, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)-1);
                    }
                    setMode(index, (short)5);
                }
                break;

            case 2:
                // Mode 2 starts animation 10 and ends when, in animation 12, a box-top probe on
                // either side reports solid.
                if(getStep(index) == 0)
                {
                    setFrame(index, 10, 0);
                    setStep(index, (short)1);
                }
                if(getAnimIndex(index) == 12 && (isBlockedLeftFoot(index) || isBlockedRightFoot(index)))
                {
                    setMode(index, (short)5);
                    setFrame(index, 0, 0);
                }
                break;

            case 3:
                // Mode 3, step 1 inserts a type-38 sub-type-2 sprite 70 px above on every tick
                // that animation 14 shows anchor offset 25, counting in round. After the fourth
                // insertion (round above 3) it rests in animation 0.
                if(getStep(index) == 0)
                {
                    setFrame(index, 13, 0);
                    setStep(index, (short)1);
                    setTimer(index, (short)0);
                    break;
                }
                if(getStep(index) == 1)
                {
                    if(getAnimIndex(index) == 14 && getAnchorOffset(index) == 25)
                    {
                        if(isMirrored(index))
                        {
                            insertSprite(getPosX(index) - 10, getPosY(index) - 70, (short)38, (byte)2, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        } else
                        {
                            insertSprite(getPosX(index) + 10, getPosY(index) - 70, (short)38, (byte)2, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        }
                        setRound(index, (short)(getRound(index) + 1));
                    }
                    if(getRound(index) > 3)
                    {
                        setStep(index, (short)2);
                        setTimer(index, (short)0);
                        setFrame(index, 0, 0);
                    }
                    break;
                }
                if(getStep(index) == 2)
                {
                    // After 50 more ticks, four type-38 sub-type-3 sprites drop from 40 px below
                    // the view top in one of three random patterns spaced a quarter screen apart.
                    // On a 240-px screen (spacing 60) the x offsets are 150, 90, 180, 60 around
                    // the centre; 30, 60, 90, 120 from the left; or 210, 180, 150, 120 from the
                    // right.
                    if(getTimer(index) > 50)
                    {
                        int spacing = GameCore.screenWidth / 4;
                        int spawnX = 0;
                        int spawnY = TileMap.getOffsetY() + 40;
                        switch(GameCore.abs(random.nextInt() % 3))
                        {
                        case 0:
                            for(int n = 0; n < 4; n++)
                            {
                                switch(n)
                                {
                                case 0:
                                    spawnX = TileMap.getOffsetX() + (GameCore.screenWidth >> 1) + (spacing >> 1);
                                    break;

                                case 1:
                                    spawnX = TileMap.getOffsetX() + (GameCore.screenWidth >> 1) - (spacing >> 1);
                                    break;

                                case 2:
                                    spawnX = TileMap.getOffsetX() + (GameCore.screenWidth >> 1) + spacing;
                                    break;

                                case 3:
                                    spawnX = TileMap.getOffsetX() + (GameCore.screenWidth >> 1) - spacing;
                                    break;

                                default:
                                    break;
                                }
                                insertSprite(spawnX, spawnY, (short)38, (byte)3, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                            }
                            break;

                        case 1:
                            for(int n = 0; n < 4; n++)
                            {
                                switch(n)
                                {
                                case 0:
                                    spawnX = TileMap.getOffsetX() + (spacing >> 1);
                                    break;

                                case 1:
                                    spawnX = TileMap.getOffsetX() + spacing;
                                    break;

                                case 2:
                                    spawnX = TileMap.getOffsetX() + (spacing >> 1) + spacing;
                                    break;

                                case 3:
                                    spawnX = TileMap.getOffsetX() + (spacing << 1);
                                    break;

                                default:
                                    break;
                                }
                                insertSprite(spawnX, spawnY, (short)38, (byte)3, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                            }
                            break;

                        case 2:
                            for(int n = 0; n < 4; n++)
                            {
                                switch(n)
                                {
                                case 0:
                                    spawnX = TileMap.getOffsetX() + GameCore.screenWidth - (spacing >> 1);
                                    break;

                                case 1:
                                    spawnX = TileMap.getOffsetX() + GameCore.screenWidth - spacing;
                                    break;

                                case 2:
                                    spawnX = TileMap.getOffsetX() + GameCore.screenWidth - ((spacing >> 1) + spacing);
                                    break;

                                case 3:
                                    spawnX = TileMap.getOffsetX() + GameCore.screenWidth - (spacing << 1);
                                    break;

                                default:
                                    break;
                                }
                                insertSprite(spawnX, spawnY, (short)38, (byte)3, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                            }
                            break;

                        default:
                            break;
                        }
                        setStep(index, (short)3);
                        setTimer(index, (short)0);
                    }
                    break;
                }
                // A further 50 ticks end the summon and clear round for the next one.
                if(getStep(index) == 3 && getTimer(index) > 50)
                {
                    setMode(index, (short)5);
                    setFrame(index, 0, 0);
                    setRound(index, (short)0);
                }
                break;

            case 5:
                if(getAnimIndex(index) == 0)
                {
                    setMode(index, (short)0);
                    setTimer(index, (short)0);
                    setStep(index, (short)0);
                    setSubMode(index, (short)0);
                }
                break;

            default:
                break;
            }
            setTimer(index, (short)(getTimer(index) + 1));
            if(GameCore.overlapsCentered(player, 0, this, index) || GameCore.overlapsBox(this, index, player, 0))
            {
                player.startAttack();
            }
        }
        // Animation 15 is set when a turned-back type-38 shot hits this sprite. subMode latches so
        // only one hp is lost per hurt, and mode 5 clears it when the boss returns to idle.
        if(getAnimIndex(index) == 15)
        {
            setMode(index, (short)5);
            if(getSubMode(index) == 0)
            {
                setHp(index, (short)(getHp(index) - 1));
                setSubMode(index, (short)1);
            }
        }
        // Death: mode 10 and animation 0 until stepDeath passes 30, then animation 16, which stops
        // this branch. canvas.won is set whatever the mission.
        if(getHp(index) <= 0 && getAnimIndex(index) != 16 && getAnimIndex(index) != 17)
        {
            setMode(index, (short)10);
            setSubMode(index, (short)0);
            if(getAnimIndex(index) != 0)
            {
                setFrame(index, 0, 0);
            }
            if(stepDeath(index))
            {
                if(getAnimIndex(index) != 16)
                {
                    setFrame(index, 16, 0);
                }
                canvas.won = true;
            }
        }
    }

    /**
     * Type-10 walker, active only while handleFall reports ground. State 2 plays the death
     * sequence through updateAnimation. Otherwise a hit costs one hp per contact tick and returns,
     * a tick without a hit while animation 3 shows returns to idle, and walkGuard chases the
     * player with reach 16 before the method falls back to walk.
     */
    public final void approachPlayer(int index)
    {
        if(handleFall(index))
        {
            if(getState(index) == 2)
            {
                updateAnimation(index, (byte)4, (byte)5);
                return;
            }
            if(tryAttack(player, this, index, (byte)0, (byte)3))
            {
                setHp(index, (short)(getHp(index) - 1));
                setState(index, (short)1);
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                }
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setFrame(index, 0, 0);
                setState(index, (short)0);
            }
            // walkGuard and walk receive !isMirrored as the facingLeft argument. walkGuard returns
            // false when it does not take over, for example at a ledge or with the player outside
            // its range, and walk runs instead.
            if(!walkGuard(index, !isMirrored(index), (byte)2, (byte)0, (byte)1, 16))
            {
                walk(index, !isMirrored(index), (byte)0, (byte)1);
            }
            if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
            {
                player.startAttack();
            }
        }
    }

    /**
     * Type-11 sub-type-0 behaviour. It reacts to hits and contact like the walkers and turns at
     * walls or at tile code 9 10 px to either side. In mode 0 it waits for the player to enter the
     * area below it, then picks mode 1 (animation 2 then 3, which paintOverlay draws as a column)
     * or mode 2 (a subMode sequence).
     */
    public final void patrol(int index)
    {
        if(getState(index) == 2)
        {
            updateAnimation(index, (byte)9, (byte)10);
            return;
        }
        if(tryAttack(player, this, index, (byte)0, (byte)8))
        {
            setHp(index, (short)(getHp(index) - 1));
            setState(index, (short)1);
            if(getHp(index) <= 0)
            {
                setState(index, (short)2);
            }
            return;
        }
        if(getAnimIndex(index) == 8)
        {
            setFrame(index, 0, 0);
            setState(index, (short)0);
        }
        if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
        {
            player.startAttack();
        }
        // A blocked left side (wall at mid height, or tile code 9 10 px left) mirrors the sprite;
        // otherwise the same test on the right unmirrors it.
        if(!isBlockedLeftMid(index) && TileMap.getTile(getPosX(index) - 10, getPosY(index)) != 9)
        {
            if(isBlockedRightMid(index) || TileMap.getTile(getPosX(index) + 10, getPosY(index)) == 9)
            {
                setMirrored(index, false);
            }
        } else
        {
            setMirrored(index, true);
        }
        // Unless subMode is 12, tile code 9 10 px above the box top puts the box top 10 px above
        // the pixel position of the next tile below the one that holds it.
        if(TileMap.getTile(getPosX(index), getPosY(index) + getBoxY(index) - 10) == 9 && getSubMode(index) != 12)
        {
            setPosition(index, getPosX(index), TileMap.toPixelX((short)(TileMap.toTileX((long)(getPosY(index) + getBoxY(index))) + 1)) - getBoxY(index) - 10);
        }
        if(getMode(index) == 0)
        {
            // Detection area: the player's x within getRange of this x on either side, and the
            // player's y between this y and y + range, i.e. below the sprite.
            if(player.getPosX(0) > getPosX(index) - getRange(index) && player.getPosX(0) < getPosX(index) + getRange(index) && player.getPosY(0) > getPosY(index) && player.getPosY(0) < getPosY(index) + getRange(index))
            {
                if(getMode(index) == 0)
                {
                    setMode(index, (short)(GameCore.abs(random.nextInt() % 2) + 1));
                    setTimer(index, (short)0);
                    setSubMode(index, (short)0);
                }
            } else
            if(getAnimIndex(index) != 1)
            {
                setFrame(index, 1, 0);
            }
        }
        switch(getMode(index))
        {
        case 1:
            // Mode 1 faces the player and starts animation 2. Once animation 3 shows (the state
            // paintOverlay draws and tests), the timer counts, and after more than 100 ticks the
            // sprite returns to mode 0.
            if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3)
            {
                if(player.getPosX(0) > getPosX(index))
                {
                    setMirrored(index, true);
                } else
                if(player.getPosX(0) < getPosX(index))
                {
                    setMirrored(index, false);
                }
                setFrame(index, 2, 0);
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setTimer(index, (short)(getTimer(index) + 1));
                if(getTimer(index) > 100)
                {
                    setMode(index, (short)0);
                    setFrame(index, 0, 0);
                    setTimer(index, (short)0);
                    return;
                }
            }
            break;

        case 2:
            // Mode 2 subMode chain: 0 waits in animation 4 for tile code 1 or 9 10 px above the
            // box top; 11 follows the player horizontally until within 10 px, or a wall ends it in
            // 3; 1 starts animation 5; 12 waits in animation 6 for ground or hazard under a bottom
            // corner; 2 waits for tile code -9 at the box top or 9 above it; 3 ends the mode.
            switch(getSubMode(index))
            {
            case 0:
                if(getAnimIndex(index) != 4)
                {
                    setFrame(index, 4, 0);
                }
                if(TileMap.getTile(getPosX(index), getPosY(index) + getBoxY(index) - 10) != 1 && TileMap.getTile(getPosX(index), getPosY(index) + getBoxY(index) - 10) != 9)
                {
                    break;
                }
                setSubMode(index, (short)11);
                return;

            case 1:
                if(getAnimIndex(index) != 5 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 5, 0);
                    setSubMode(index, (short)12);
                    return;
                }
                break;

            case 2:
                if(getAnimIndex(index) == 0)
                {
                    setFrame(index, 4, 0);
                }
                if(TileMap.getTile(getPosX(index), getPosY(index) + getBoxY(index)) != -9 && TileMap.getTile(getPosX(index), getPosY(index) + getBoxY(index) - 10) != 9)
                {
                    break;
                }
                setSubMode(index, (short)3);
                return;

            case 3:
                setMode(index, (short)0);
                setSubMode(index, (short)0);
                break;

            case 11:
                if(player.getPosX(0) > getPosX(index))
                {
                    setMirrored(index, true);
                } else
                if(player.getPosX(0) < getPosX(index))
                {
                    setMirrored(index, false);
                }
                if(!isBlockedLeftMid(index) && TileMap.getTile(getPosX(index) - 10, getPosY(index)) != 9)
                {
                    if(isBlockedRightMid(index) || TileMap.getTile(getPosX(index) + 10, getPosY(index)) == 9)
                    {
                        setMirrored(index, false);
                        setSubMode(index, (short)3);
                    }
                } else
                {
                    setMirrored(index, true);
                    setSubMode(index, (short)3);
                }
                if(getAnimIndex(index) != 1)
                {
                    setFrame(index, 1, 0);
                }
                if(GameCore.abs(player.getPosX(0) - getPosX(index)) < 10)
                {
                    setSubMode(index, (short)1);
                    return;
                }
                break;

            case 12:
                if(getAnimIndex(index) != 5 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 6, 0);
                }
                if(getAnimIndex(index) == 6 && (isGroundedLeft(index) || isGroundedRight(index) || isHazardLeft(index) || isHazardRight(index)))
                {
                    setFrame(index, 7, 0);
                    setSubMode(index, (short)2);
                    return;
                }
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Type-13 behaviour. It dies through updateAnimation and takes hits with animation 6. In
     * animations 2 to 4 it travels without handleFall and turns at walls or at tile codes 9 and 1
     * 20 px ahead; in animations 0 and 1 it walks under walkGuard with reach 90. It does nothing
     * while GameCanvas.checkFieldZero() returns true.
     */
    public final void updateCrawler(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldZero())
        {
            return;
        }
        if(getState(index) == 2)
        {
            updateAnimation(index, (byte)7, (byte)8);
            return;
        }
        if(tryAttack(player, this, index, (byte)0, (byte)6))
        {
            setHp(index, (short)(getHp(index) - 1));
            setState(index, (short)1);
            if(getHp(index) <= 0)
            {
                setState(index, (short)2);
            }
            return;
        }
        if(getAnimIndex(index) == 6)
        {
            setFrame(index, 0, 0);
            setState(index, (short)0);
        }
        if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3 && getAnimIndex(index) != 4)
        {
            handleFall(index);
        }
        // Landing in animation 4 moves the box bottom onto the ground, plays animation 5 and
        // clears mode, which makes the next handleFall move it onto the ground again.
        if(getAnimIndex(index) == 4 && (isGroundedLeft(index) || isGroundedRight(index) || isHazardLeft(index) || isHazardRight(index)))
        {
            setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
            setFrame(index, 5, 0);
            setMode(index, (short)0);
        }
        // Whenever a bottom corner touches a solid or hazard tile, the box bottom is moved onto
        // the ground again each tick.
        if(isGroundedLeft(index) || isGroundedRight(index) || isHazardLeft(index) || isHazardRight(index))
        {
            setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
        }
        if(getAnimIndex(index) == 2 || getAnimIndex(index) == 3 || getAnimIndex(index) == 4)
        {
            if(isMirrored(index))
            {
                if(isBlockedRightMid(index) || isBlockedRightHigh(index) || TileMap.getTile(getPosX(index) + 20, getPosY(index) - 10) == 9 || TileMap.getTile(getPosX(index) + 20, getPosY(index) - 10) == 1)
                {
                    setMirrored(index, !isMirrored(index));
                }
            } else
            if(isBlockedLeftMid(index) || isBlockedLeftHigh(index) || TileMap.getTile(getPosX(index) - 20, getPosY(index) - 10) == 9 || TileMap.getTile(getPosX(index) - 20, getPosY(index) - 10) == 1)
            {
                setMirrored(index, !isMirrored(index));
            }
            // In animation 3, a solid box-top probe on either side puts the box top at the pixel
            // position two tiles below its current tile and switches to animation 4.
            if(getAnimIndex(index) == 3 && (isBlockedRightFoot(index) || isBlockedLeftFoot(index)))
            {
                setPosition(index, getPosX(index), TileMap.toPixelX((short)(TileMap.toTileX((long)(getPosY(index) + getBoxY(index))) + 2)) - getBoxY(index));
                setFrame(index, 4, 0);
            }
        }
        if((getAnimIndex(index) == 0 || getAnimIndex(index) == 1) && !walkGuard(index, !isMirrored(index), (byte)2, (byte)0, (byte)1, 90))
        {
            walk(index, !isMirrored(index), (byte)0, (byte)1);
        }
        if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
        {
            player.startAttack();
        }
    }

    /**
     * Type-14 behaviour, active while grounded. Once more than 80 ticks have passed and the player
     * is within 150 px horizontally and 50 px vertically, it turns toward the player and starts
     * animation 2, which fires one shot.
     */
    public final void updateLeaper(int index)
    {
        if(handleFall(index))
        {
            if(getState(index) == 2)
            {
                updateAnimation(index, (byte)4, (byte)5);
                return;
            }
            int k = GameCore.abs(player.getPosX(0) - getPosX(index));
            int l = GameCore.abs(player.getPosY(0) - getPosY(index));
            // Turns unmirrored toward a player on the right and mirrored toward one on the left.
            if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3 && getTimer(index) > 80 && k < 150 && l < 50)
            {
                if(player.getPosX(0) > getPosX(index))
                {
                    setMirrored(index, false);
                } else
                if(player.getPosX(0) < getPosX(index))
                {
                    setMirrored(index, true);
                }
                setFrame(index, 2, 0);
                setTimer(index, (short)0);
            }
            if(getAnimIndex(index) == 2)
            {
                // The timer is 0 from the start of animation 2 until anchor offset 11 shows. The
                // shot (type 38 sub-type 5, 10 px to the facing side, 28 px up) sets it to 1, and
                // the timer does not advance during animation 2, so only one shot leaves per
                // animation-2 run.
                if(getAnchorOffset(index) == 11 && getTimer(index) == 0)
                {
                    if(isMirrored(index))
                    {
                        insertSprite(getPosX(index) - 10, getPosY(index) - 28, (short)38, (byte)5, (byte)0, true, (byte)0, (byte)0, (byte)1, (byte)0);
                    } else
                    {
                        insertSprite(getPosX(index) + 10, getPosY(index) - 28, (short)38, (byte)5, (byte)0, true, (byte)0, (byte)0, (byte)0, (byte)0);
                    }
                    setTimer(index, (short)1);
                }
            } else
            {
                // Outside animation 2 the timer counts up again toward the 80-tick gate.
                setTimer(index, (short)(getTimer(index) + 1));
            }
            if(tryAttack(player, this, index, (byte)0, (byte)3))
            {
                setHp(index, (short)(getHp(index) - 1));
                setState(index, (short)1);
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                }
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setFrame(index, 0, 0);
                setState(index, (short)0);
            }
            if(GameCore.overlapsCentered(player, 0, this, index))
            {
                player.startAttack();
            }
            // Walks with isMirrored itself as the facingLeft argument, and not during animations 2
            // and 3.
            if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3)
            {
                walk(index, isMirrored(index), (byte)0, (byte)1);
            }
        }
    }

    /**
     * Type-15 behaviour. It matches approachPlayer except that the walking direction uses
     * isMirrored, walkGuard reach is 20, and health refills when the hit animation ends.
     */
    public final void updateSpitter(int index)
    {
        if(handleFall(index))
        {
            if(getState(index) == 2)
            {
                updateAnimation(index, (byte)4, (byte)5);
                return;
            }
            if(tryAttack(player, this, index, (byte)0, (byte)3))
            {
                setHp(index, (short)(getHp(index) - 1));
                setState(index, (short)1);
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                }
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setFrame(index, 0, 0);
                setState(index, (short)0);
                // Any tick without contact while animation 3 still shows restores full health, so
                // with max hp 3 the sprite must be hit on three consecutive ticks to die.
                setHp(index, getMaxHp(index));
            }
            if(!walkGuard(index, isMirrored(index), (byte)2, (byte)0, (byte)1, 20))
            {
                walk(index, isMirrored(index), (byte)0, (byte)1);
            }
            if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
            {
                player.startAttack();
            }
        }
    }

    /**
     * Type-16 sub-type-0 behaviour. It walks under walkGuard with reach 150. When animation 2
     * reaches anchor offset 12 it inserts a type-16 sub-type-1 shot 19 px to the side and 22 px
     * up, then walks until round passes 50 before guarding again.
     */
    public final void updateShooter(int index)
    {
        if(handleFall(index))
        {
            if(getState(index) == 2)
            {
                updateAnimation(index, (byte)4, (byte)5);
                return;
            }
            if(tryAttack(player, this, index, (byte)0, (byte)3))
            {
                setHp(index, (short)(getHp(index) - 1));
                setState(index, (short)1);
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                }
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setFrame(index, 0, 0);
                setState(index, (short)0);
            }
            if(getAnimIndex(index) == 2 && getAnchorOffset(index) == 12)
            {
                // Phase 1 is also the value walkGuard writes at ledges and walls, so both cases
                // share the walking countdown kept in round.
                setPhase(index, (short)1);
                if(!isMirrored(index))
                {
                    // An unmirrored shooter fires to the left (x - 19) and a mirrored one to the
                    // right, and the shot gets the same mirror flag.
                    insertSprite(getPosX(index) - 19, getPosY(index) - 22, (short)16, (byte)1, (byte)0, isMirrored(index), (byte)0, (byte)0, (byte)0, (byte)0);
                } else
                {
                    insertSprite(getPosX(index) + 19, getPosY(index) - 22, (short)16, (byte)1, (byte)0, isMirrored(index), (byte)0, (byte)0, (byte)0, (byte)0);
                }
            }
            if(getPhase(index) != 0)
            {
                setRound(index, (short)(getRound(index) + 1));
                walk(index, !isMirrored(index), (byte)0, (byte)1);
                if(getRound(index) > 50)
                {
                    setPhase(index, (short)0);
                    setRound(index, (short)0);
                }
            }
            if(getPhase(index) == 0 && !walkGuard(index, !isMirrored(index), (byte)2, (byte)0, (byte)1, 150))
            {
                walk(index, !isMirrored(index), (byte)0, (byte)1);
            }
            if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
            {
                player.startAttack();
            }
        }
    }

    /**
     * Type-17 behaviour. In phase 0 it patrols under walkGuard with reach 150. walkGuard's chase
     * animation 2 switches it to phase 1, where a player within 70 px starts animation 4 and phase
     * 2. A solid box-top probe with a clear mid probe then leads to animation 5, landing on ground
     * or hazard leads to animation 6, and phase 3 walks until round passes 50.
     */
    public final void updateTurret(int index)
    {
        // handleFall is skipped in animations 4 and 5, so during them the sprite is neither moved
        // onto the ground nor given fall velocity.
        if(getAnimIndex(index) != 4 && getAnimIndex(index) != 5)
        {
            handleFall(index);
        }
        if(getState(index) == 2)
        {
            updateAnimation(index, (byte)8, (byte)9);
            return;
        }
        if(tryAttack(player, this, index, (byte)0, (byte)7))
        {
            setHp(index, (short)(getHp(index) - 1));
            setState(index, (short)1);
            if(getHp(index) <= 0)
            {
                setState(index, (short)2);
            }
            return;
        }
        if(getAnimIndex(index) == 7)
        {
            setFrame(index, 0, 0);
            setState(index, (short)0);
        }
        if(getAnimIndex(index) == 2)
        {
            setPhase(index, (short)1);
        }
        // walkGuard's own ledge cooldown also writes phase 1 and round 0, which this switch reads
        // as the same waiting state.
        switch(getPhase(index))
        {
        case 0:
            if(!walkGuard(index, !isMirrored(index), (byte)2, (byte)0, (byte)1, 150))
            {
                walk(index, !isMirrored(index), (byte)0, (byte)1);
            }
            break;

        case 1:
            if(GameCore.abs(getPosX(index) - player.getPosX(0)) < 70)
            {
                setFrame(index, 4, 0);
                setPhase(index, (short)2);
            }
            break;

        case 2:
            if(!isMirrored(index))
            {
                if(isBlockedLeftMid(index))
                {
                    setMirrored(index, !isMirrored(index));
                }
            } else
            if(isBlockedRightMid(index))
            {
                setMirrored(index, !isMirrored(index));
            }
            if(getAnimIndex(index) == 4)
            {
                if(isBlockedLeftFoot(index) && !isBlockedLeftMid(index) || isBlockedRightFoot(index) && !isBlockedRightMid(index))
                {
                    setFrame(index, 5, 0);
                }
                break;
            }
            if(getAnimIndex(index) == 5 && (isGroundedLeft(index) && !isBlockedLeftMid(index) || isGroundedRight(index) && !isBlockedRightMid(index) || isHazardLeft(index) || isHazardRight(index)))
            {
                setFrame(index, 6, 0);
                setPhase(index, (short)3);
                setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
            }
            break;

        case 3:
            if(getRound(index) == 0)
            {
                setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
            }
            walk(index, !isMirrored(index), (byte)0, (byte)1);
            setRound(index, (short)(getRound(index) + 1));
            if(getRound(index) > 50)
            {
                setPhase(index, (short)0);
                setRound(index, (short)0);
            }
            break;

        default:
            break;
        }
        if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
        {
            player.startAttack();
        }
    }

    /**
     * Type-18 behaviour: a grounded walker that turns at mid-height walls. It stops walking while
     * its chase animation 2 plays (phase 1) and resumes when animation 0 returns (phase 0).
     */
    public final void updateGuard(int index)
    {
        if(handleFall(index))
        {
            if(getState(index) == 2)
            {
                updateAnimation(index, (byte)4, (byte)5);
                return;
            }
            if(tryAttack(player, this, index, (byte)0, (byte)3))
            {
                setHp(index, (short)(getHp(index) - 1));
                setState(index, (short)1);
                if(getHp(index) <= 0)
                {
                    setState(index, (short)2);
                }
                return;
            }
            if(getAnimIndex(index) == 3)
            {
                setFrame(index, 0, 0);
                setState(index, (short)0);
            }
            if(!isMirrored(index))
            {
                if(isBlockedLeftMid(index))
                {
                    setMirrored(index, !isMirrored(index));
                }
            } else
            if(isBlockedRightMid(index))
            {
                setMirrored(index, !isMirrored(index));
            }
            if(getAnimIndex(index) == 2)
            {
                setPhase(index, (short)1);
            } else
            if(getAnimIndex(index) == 0)
            {
                setPhase(index, (short)0);
            }
            if(getPhase(index) == 0 && !walkGuard(index, !isMirrored(index), (byte)2, (byte)0, (byte)1, 100))
            {
                walk(index, !isMirrored(index), (byte)0, (byte)1);
            }
            if(GameCore.overlapsBox(this, index, player, 0) || GameCore.overlapsCentered(this, index, player, 0))
            {
                player.startAttack();
            }
        }
    }

    /**
     * Draws the type-11 column during animation 3 and also runs game logic: a hit test against the
     * player, a one-off insertion of the sub-type-1 end marker, and storage of the column end in
     * the offset slots for that marker to follow.
     */
    public final void paintOverlay(Graphics g, int index)
    {
        if(getSpriteTypeId(index) == 11)
        {
            if(getAnimIndex(index) == 3)
            {
                int beamX;
                // The column starts 14 px beside the sprite (to the right when mirrored) and 14 px
                // above its position, in screen coordinates.
                if(isMirrored(index))
                {
                    beamX = getPosX(index) + 14 - TileMap.getOffsetX();
                } else
                {
                    beamX = getPosX(index) - 14 - TileMap.getOffsetX();
                }
                int beamY = getPosY(index) - 14 - TileMap.getOffsetY();
                // The scan steps one pixel at a time and stops at the first tile code 1, 2, 3 or
                // 20, so length is the distance in pixels to that tile and is at least 1. A
                // stopping tile 40 px below, for example, gives length 40.
                int depth = 0;
                int searching = 1;
                // extend the beam downwards until it reaches a blocking tile
                while(searching != 0)
                {
                    depth++;
                    if(TileMap.getTile(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + depth) != 1
                            && TileMap.getTile(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + depth) != 3
                            && TileMap.getTile(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + depth) != 2
                            && TileMap.getTile(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + depth) != 20)
                    {
                        continue;
                    }
                    searching = 0;
                }
                int length = depth;
                g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // Anchor offsets 8 and 9 select one of two four-colour palettes. Other anchor
                // offsets draw nothing, but the hit test below still applies.
                if(getAnchorOffset(index) == 8)
                {
                    for(int line = 0; line < 4; line++)
                    {
                        switch(line)
                        {
                        case 0:
                            g.setColor(165, 170, 230);
                            break;

                        case 1:
                            g.setColor(190, 202, 238);
                            break;

                        case 2:
                            g.setColor(101, 117, 218);
                            break;

                        case 3:
                            g.setColor(101, 117, 218);
                            break;

                        default:
                            break;
                        }
                        if(isMirrored(index))
                        {
                            g.drawLine(beamX - line, beamY, beamX - line, beamY + length - 2);
                        } else
                        {
                            g.drawLine(beamX + line, beamY, beamX + line, beamY + length - 2);
                        }
                    }
                } else
                if(getAnchorOffset(index) == 9)
                {
                    for(int line = 0; line < 4; line++)
                    {
                        switch(line)
                        {
                        case 0:
                            g.setColor(221, 224, 248);
                            break;

                        case 1:
                            g.setColor(234, 239, 250);
                            break;

                        case 2:
                            g.setColor(163, 182, 224);
                            break;

                        case 3:
                            g.setColor(163, 182, 224);
                            break;

                        default:
                            break;
                        }
                        if(isMirrored(index))
                        {
                            g.drawLine(beamX - line, beamY, beamX - line, beamY + length - 2);
                        } else
                        {
                            g.drawLine(beamX + line, beamY, beamX + line, beamY + length - 2);
                        }
                    }
                }
                // The hit test is a 1-px-wide strip in map coordinates, length pixels tall.
                if(GameCore.overlapsRect(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY(), 1, length, player, 0))
                {
                    player.startAttack();
                }
                // phase latches the insertion so only one type-11 sub-type-1 marker is added per
                // run of animation 3, and it is cleared once animation 3 ends. The owner index is
                // split into index / 100 and index % 100 (or index and -1) for the marker to
                // rebuild.
                if(getPhase(index) == 0)
                {
                    setPhase(index, (short)1);
                    if(index > 100)
                    {
                        insertSprite(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + length, (short)11, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)(index / 100), (byte)(index % 100));
                    } else
                    {
                        insertSprite(beamX + TileMap.getOffsetX(), beamY + TileMap.getOffsetY() + length, (short)11, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)-1);
                    }
                }
                // The stored end point lies 3 px right of the strip (when mirrored) or 2 px left
                // of it, and 2 px below its end. The marker copies these offsets into its position
                // each tick, so length 40 stores a y 42 px below the start.
                if(isMirrored(index))
                {
                    setOffsetX(index, (short)(beamX + TileMap.getOffsetX() + 3));
                } else
                {
                    setOffsetX(index, (short)(beamX + TileMap.getOffsetX() - 2));
                }
                setOffsetY(index, (short)(beamY + TileMap.getOffsetY() + length + 2));
                return;
            }
            if(getPhase(index) == 1)
            {
                setPhase(index, (short)0);
            }
        }
    }

    /**
     * Inserts one sprite of the given type at x, y, linked to owner, gated by the owner's flag
     * slot. The flag is set to 1 here and reset to 0 only by the type-27 branch of onFrame, and
     * the callers here pass 27, so repeated hits add nothing while one effect is alive.
     */
    public final void spawnEffect(int x, int y, int owner, byte type)
    {
        if(getFlag(owner) == 0)
        {
            if(owner > 100)
            {
                insertSprite(x, y, (short)type, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)(owner / 100), (byte)(owner % 100));
            } else
            {
                insertSprite(x, y, (short)type, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)owner, (byte)-1);
            }
            setFlag(owner, (short)1);
        }
    }

    /**
     * Layers 1, 2 and 3 leave a type-31 sprite of sub-type 0, 1 or 2 (worth 5, 3 or 1 score in
     * onFrame) 6 px above the box top, passing the dying sprite's index as the ninth argument.
     * Layer 0 leaves nothing.
     */
    public final void spawnDeathEffect(int index)
    {
        switch(getLayer(index))
        {
        case 0:
            return;

        case 1:
            insertSprite(getPosX(index), getPosY(index) + getBoxY(index) - 6, (short)31, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            return;

        case 2:
            insertSprite(getPosX(index), getPosY(index) + getBoxY(index) - 6, (short)31, (byte)1, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            return;

        case 3:
            insertSprite(getPosX(index), getPosY(index) + getBoxY(index) - 6, (short)31, (byte)2, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        default:
            break;
        }
    }

    /**
     * Drives a sprite in state 2 through its death. stepDeath advances the death timer and its
     * bursts; earlyAction shows while the timer is 1 to 14 and lateAction while it is 16 to 19.
     * After more than 30 ticks the kill counts toward canvas.waveKills when the type matches
     * canvas.waveType, and spawnDeathEffect and resetNpc free the slot.
     */
    public final void updateAnimation(int index, byte earlyAction, byte lateAction)
    {
        if(stepDeath(index))
        {
            if(canvas.waveType == getSpriteTypeId(index))
            {
                canvas.waveKills++;
            }
            spawnDeathEffect(index);
            resetNpc(index);
        } else
        if(getDeathTimer(index) > 0 && getDeathTimer(index) < 15)
        {
            if(getAnimIndex(index) != earlyAction)
            {
                setFrame(index, earlyAction, 0);
            }
        } else
        if(getDeathTimer(index) > 15 && getDeathTimer(index) < 20 && getAnimIndex(index) != lateAction)
        {
            setFrame(index, lateAction, 0);
        }
        // blink while dying
        if(getDeathTimer(index) % 2 == 0)
        {
            // stepDeath has already incremented the timer, so visibility flips on the ticks where
            // it is even, once every second tick.
            setVisible(index, !isVisible(index));
        }
    }

    /**
     * Advances the death timer by one per call, inserting a type-26 burst at timer 0, 5, 10, 15
     * and 20 at shifting offsets. It returns true once the incremented timer exceeds 30; a call
     * that finds 30, for example, increments to 31 and returns true.
     */
    public final boolean stepDeath(int index)
    {
        switch(getDeathTimer(index))
        {
        case 0:
            insertSprite(getPosX(index), getPosY(index) - 20, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        case 5:
            insertSprite(getPosX(index) - 10, getPosY(index) - 20, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        case 10:
            insertSprite(getPosX(index) + 10, getPosY(index) - 30, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        case 15:
            insertSprite(getPosX(index) - 10, getPosY(index) - 30, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        case 20:
            insertSprite(getPosX(index), getPosY(index) - 40, (short)26, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)index, (byte)0);
            break;

        default:
            break;
        }
        setDeathTimer(index, (short)(getDeathTimer(index) + 1));
        if(getDeathTimer(index) > 30)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the offset slots from the tile code under the sprite: 5 gives -speed on y, 6 +speed on
     * y, 7 -speed on x and 8 +speed on x. Any other tile keeps the previous offsets, which are
     * then copied into the velocity, so speed 3 on code 7 gives velocity (-3, 0). An exception is
     * printed with the index and type id.
     */
    public final void moveNpc(int index, int speed)
    {
        try
        {
            byte tile;
            switch(tile = TileMap.getTile(getPosX(index), getPosY(index)))
            {
            case 5:
                setOffsetY(index, (short)-speed);
                setOffsetX(index, (short)0);
                break;

            case 6:
                setOffsetY(index, (short)speed);
                setOffsetX(index, (short)0);
                break;

            case 7:
                setOffsetX(index, (short)-speed);
                setOffsetY(index, (short)0);
                break;

            case 8:
                setOffsetX(index, (short)speed);
                setOffsetY(index, (short)0);
                break;

            default:
                break;
            }
            setVelocity(index, (byte)getOffsetX(index), (byte)getOffsetY(index));
            return;
        } catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("moveNpc error index = ").append(index).append("  TypeId = ").append(getSpriteTypeId(index)).toString());
            return;
        }
    }

    /**
     * Stores the player and prepares the pool once. It links partner sprites by writing pool
     * indices into their slots, fills the cooldown slot, gives the four boss types 5 hp and
     * unmirrors type 24. Partners are matched by equal getLayer, which acts as a group key, and
     * when several candidates share a layer the last one scanned wins.
     */
    public final void bindPlayer(Player2 player)
    {
        this.player = player;
        for(int index = 0; index < getCapacity(); index++)
        {
            if(!isFree(index))
            {
                if(getSpriteTypeId(index) == 36 && getTypeId(index) == 0)
                {
                    for(int other = 0; other < getCapacity(); other++)
                    {
                        if(getSpriteTypeId(other) == 36 && getTypeId(other) == 1 && getLayer(index) == getLayer(other))
                        {
                            setSubMode(other, (short)index);
                            // With GameCore.paused set, both sprites of a type-36 pair start in
                            // their later animations (1 and 5).
                            if(GameCore.paused)
                            {
                                setFrame(index, 1, 0);
                                setFrame(other, 5, 0);
                            }
                        }
                    }
                }
                if(getSpriteTypeId(index) == 35 && getTypeId(index) == 0)
                {
                    for(int other = 0; other < getCapacity(); other++)
                    {
                        if(getSpriteTypeId(other) == 35 && getTypeId(other) == 1 && getLayer(index) == getLayer(other))
                        {
                            setSubMode(index, (short)other);
                            if(GameCore.paused)
                            {
                                // With GameCore.paused set, the type-35 partner starts at timer
                                // -40, which type 35 sub-type 1 turns into a position 80 px above
                                // its anchor.
                                setTimer(other, (short)-40);
                            }
                        }
                    }
                }
                if(getSpriteTypeId(index) == 41 && getTypeId(index) == 2)
                {
                    for(int other = 0; other < getCapacity(); other++)
                    {
                        if(getSpriteTypeId(other) == 41 && getTypeId(other) == 4 && getLayer(index) == getLayer(other))
                        {
                            setMode(other, (short)index);
                        }
                    }
                }
                if(getSpriteTypeId(index) == 41 && getTypeId(index) == 4)
                {
                    for(int other = 0; other < getCapacity(); other++)
                    {
                        if(getSpriteTypeId(other) == 41 && getTypeId(other) == 3 && getLayer(index) == getLayer(other))
                        {
                            setMode(other, (short)index);
                        }
                    }
                }
                if(getSpriteTypeId(index) == 41 && getTypeId(index) == 1)
                {
                    // store each switch index in the first free data slot
                    for(int other = 0; other < getCapacity(); other++)
                    {
                        // Type-41 sub-type-3 switches are gathered from the whole pool with no
                        // layer check, up to nine, each going into the first slot that is still 0.
                        // A tenth switch is ignored, and the single-digit prints trace which slot
                        // was used.
                        if(getSpriteTypeId(other) == 41 && getTypeId(other) == 3)
                        {
                            if(getHp(index) == 0)
                            {
                                setHp(index, (short)other);
                                System.out.print("1");
                            } else
                            if(getFlag(index) == 0)
                            {
                                setFlag(index, (short)other);
                                System.out.print("2");
                            } else
                            if(getSubMode(index) == 0)
                            {
                                setSubMode(index, (short)other);
                                System.out.print("3");
                            } else
                            if(getPhase(index) == 0)
                            {
                                setPhase(index, (short)other);
                                System.out.print("4");
                            } else
                            if(getCounter(index) == 0)
                            {
                                setCounter(index, (short)other);
                                System.out.print("5");
                            } else
                            if(getStep(index) == 0)
                            {
                                setStep(index, (short)other);
                                System.out.print("6");
                            } else
                            if(getRound(index) == 0)
                            {
                                setRound(index, (short)other);
                                System.out.print("7");
                            } else
                            if(getRange(index) == 0)
                            {
                                setRange(index, (short)other);
                                System.out.print("8");
                            } else
                            if(getDeathTimer(index) == 0)
                            {
                                setDeathTimer(index, (short)other);
                                System.out.print("9");
                            }
                        }
                    }
                }
                // Same cooldown fill as the lazy one in onFrame, done here for every live sprite.
                setCooldown(index, (short)GameCore.countNothing(this, index));
                // Boss hp of 5 matches paintForeground's scale of 20 px per hp, which fills its
                // 100-px track.
                if(getSpriteTypeId(index) == 12 || getSpriteTypeId(index) == 19 || getSpriteTypeId(index) == 39 || getSpriteTypeId(index) == 40)
                {
                    setHp(index, (short)5);
                }
                if(getSpriteTypeId(index) == 24)
                {
                    setMirrored(index, false);
                }
            }
        }
    }

    /**
     * Draws a 15x3 bar centred on the top of the sprite's box in screen coordinates: black
     * background, green fill, white outline. For type 32, the value and maximum come from the slot
     * pair that the sub-type uses as health in onFrame.
     */
    public final void paintAttached(int index, Graphics g)
    {
        int fill = 0;
        if(getSpriteTypeId(index) == 32)
        {
            switch(getTypeId(index))
            {
            case 0:
                // Scaled in thousandths first: hp 3 of 4 gives 3 * 1000 / 4 = 750, times 15 is
                // 11250, and / 1000 gives 11 px of the 15.
                fill = getHp(index) * 1000 / getMaxHp(index) * 15 / 1000;
                break;

            case 1:
                fill = getMode(index) * 1000 / getSubMode(index) * 15 / 1000;
                break;

            case 2:
                fill = getPhase(index) * 1000 / getCounter(index) * 15 / 1000;
                break;

            default:
                break;
            }
        } else
        {
            fill = getHp(index) * 1000 / getMaxHp(index) * 15 / 1000;
        }
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setColor(0, 0, 0);
        // x is the box centre minus 7, so the 15-px bar is centred; a box 20 px wide starting at
        // screen x 100 gives 100 + 10 - 7 = 103, and the bar covers 103 to 117.
        g.fillRect(getPosX(index) + getBoxX(index) - TileMap.getOffsetX() + (getBoxWidth(index) >> 1) - 7, getPosY(index) + getBoxY(index) - TileMap.getOffsetY(), 15, 3);
        g.setColor(145, 195, 39);
        g.fillRect(getPosX(index) + getBoxX(index) - TileMap.getOffsetX() + (getBoxWidth(index) >> 1) - 7, getPosY(index) + getBoxY(index) - TileMap.getOffsetY(), fill, 3);
        g.setColor(255, 255, 255);
        g.drawRect(getPosX(index) + getBoxX(index) - TileMap.getOffsetX() + (getBoxWidth(index) >> 1) - 7, getPosY(index) + getBoxY(index) - TileMap.getOffsetY(), 15, 3);
    }

    /**
     * Reports a hit on sprite index by the attacker, who must be in pose 8, 7, 14 or 12 with its
     * box overlapping. A hit switches the sprite to hitAction (once) and records index as the
     * attacker's target. It returns true on every tick the overlap lasts, which is why callers
     * subtract one hp per tick.
     */
    public final boolean tryAttack(Player2 attacker, SpritePool sprites, int index, byte kind, byte hitAction)
    {
        if(attacker.getPose() == 8 || attacker.getPose() == 7 || attacker.getPose() == 14 || attacker.getPose() == 12)
        {
            if(GameCore.overlapsBox(attacker, 0, sprites, index))
            {
                if(sprites.getAnimIndex(index) != hitAction)
                {
                    sprites.setFrame(index, hitAction, 0);
                }
                attacker.setTargetIndex(index);
                return true;
            }
            // When the overlap has ended during an attack pose and the attacker still targets this
            // sprite, the target is cleared to -1. Outside those poses the target is left as it
            // was.
            if(attacker.getTargetIndex() == index)
            {
                attacker.setTargetIndex(-1);
                return false;
            }
        }
        return false;
    }

    /**
     * Decides whether this sprite chases the player instead of walking; true means it handled the
     * tick. facingLeft chooses which side's probes to check, and reach is added to half the two
     * box widths to get the distance that triggers chaseAction. Phase and round hold a 50-tick
     * cooldown after a ledge or wall, and subMode with step a 50-tick latch on the chase
     * animation.
     */
    public final boolean walkGuard(int index, boolean facingLeft, byte chaseAction, byte idleAction, byte walkAction, int reach)
    {
        // Any of these starts the cooldown and returns false so the caller's walk turns the
        // sprite: no solid or hazard tile under the bottom corner on the checked side, a wall
        // probe at box top, middle or three-quarter height, or tile code 9 20 px ahead and 10 px
        // up.
        if(!facingLeft)
        {
            if(!isGroundedRight(index) && !isHazardRight(index) || isBlockedRightMid(index) || isBlockedRightFoot(index) || isBlockedRightHigh(index) || TileMap.getTile(getPosX(index) + 20, getPosY(index) - 10) == 9)
            {
                setPhase(index, (short)1);
                setRound(index, (short)0);
                return false;
            }
        } else
        if(!isGroundedLeft(index) && !isHazardLeft(index) || isBlockedLeftMid(index) || isBlockedLeftFoot(index) || isBlockedLeftHigh(index) || TileMap.getTile(getPosX(index) - 20, getPosY(index) - 10) == 9)
        {
            setPhase(index, (short)1);
            setRound(index, (short)0);
            return false;
        }
        if(getPhase(index) == 0)
        {
            // The player counts as in range when within getRange on x and when the middle of the
            // player's box lies inside this box vertically.
            if(player.getPosX(0) > getPosX(index) - getRange(index) && player.getPosX(0) < getPosX(index) + getRange(index)
                    && player.getPosY(0) + player.getBoxY(0) + (player.getBoxHeight(0) >> 1) > getPosY(index) + getBoxY(index)
                    && player.getPosY(0) + player.getBoxY(0) + (player.getBoxHeight(0) >> 1) < getPosY(index) + getBoxY(index) + getBoxHeight(index))
            {
                // Turns toward the player when they are more than 10 px away on the other side;
                // within 10 px the facing is kept.
                if(player.getPosX(0) < getPosX(index) - 10)
                {
                    if(!facingLeft)
                    {
                        setMirrored(index, !isMirrored(index));
                    }
                } else
                if(player.getPosX(0) > getPosX(index) + 10 && facingLeft)
                {
                    setMirrored(index, !isMirrored(index));
                }
                // With box widths 20 and 16 and reach 16, for example, (20 + 16) >> 1 = 18 plus 16
                // gives 34 px. Closer than that starts chaseAction once; farther calls walk.
                if(GameCore.abs(getPosX(index) - player.getPosX(0)) < (getBoxWidth(index) + player.getBoxWidth(0) >> 1) + reach)
                {
                    if(getAnimIndex(index) != chaseAction && getSubMode(index) == 0)
                    {
                        setFrame(index, chaseAction, 0);
                        setSubMode(index, (short)1);
                    }
                } else
                {
                    walk(index, facingLeft, idleAction, walkAction);
                }
                // subMode 1 blocks restarting chaseAction until step has counted past 50 ticks.
                if(getSubMode(index) == 1)
                {
                    setStep(index, (short)(getStep(index) + 1));
                    if(getStep(index) > 50)
                    {
                        setSubMode(index, (short)0);
                        setStep(index, (short)0);
                    }
                }
                return true;
            }
        } else
        if(getPhase(index) == 1)
        {
            // During the cooldown, round counts to 51 and then phase returns to 0.
            setRound(index, (short)(getRound(index) + 1));
            if(getRound(index) > 50)
            {
                setPhase(index, (short)0);
                setRound(index, (short)0);
            }
        }
        // Any path that does not chase clears the chase latch.
        setSubMode(index, (short)0);
        setStep(index, (short)0);
        return false;
    }

    /**
     * Turns the sprite around at ledges or walls using the same probes as walkGuard, then
     * alternates between idleAction and walkAction on the timer. Position is not changed here. An
     * exception is printed with the index.
     */
    public final void walk(int index, boolean facingLeft, byte idleAction, byte walkAction)
    {
        try
        {
            if(!facingLeft)
            {
                if(!isGroundedRight(index) && !isHazardRight(index) || isBlockedRightMid(index) || isBlockedRightFoot(index) || isBlockedRightHigh(index) || TileMap.getTile(getPosX(index) + 20, getPosY(index) - 10) == 9)
                {
                    setMirrored(index, !isMirrored(index));
                }
            } else
            if(!isGroundedLeft(index) && !isHazardLeft(index) || isBlockedLeftMid(index) || isBlockedLeftFoot(index) || isBlockedLeftHigh(index) || TileMap.getTile(getPosX(index) - 20, getPosY(index) - 10) == 9)
            {
                setMirrored(index, !isMirrored(index));
            }
            // At timer 0, 100, 200 and so on, outside idle, a coin flip either starts idle and
            // resets the timer or switches to walkAction; after idle starts, timer 51 brings back
            // walkAction.
            if(getTimer(index) % 100 == 0 && getAnimIndex(index) != idleAction)
            {
                if(GameCore.abs(random.nextInt() % 2) == 0)
                {
                    setFrame(index, idleAction, 0);
                    setTimer(index, (short)0);
                } else
                if(getAnimIndex(index) != walkAction)
                {
                    setFrame(index, walkAction, 0);
                }
            }
            if(getAnimIndex(index) == idleAction && getTimer(index) > 50 && getAnimIndex(index) != walkAction)
            {
                setFrame(index, walkAction, 0);
            }
            setTimer(index, (short)(getTimer(index) + 1));
            return;
        } catch(Exception exception)
        {
            System.out.println(new StringBuffer().append("npcMove error index = ").append(index).toString());
            return;
        }
    }

    /**
     * Returns false and sets a downward velocity of 4 (keeping the x velocity) while all six
     * bottom probes (solid or hazard; left, centre, right) are clear. Otherwise it returns true,
     * moving the box bottom onto the ground on the first such tick and setting mode 1 so that move
     * is not repeated. Mode is a shared slot, so callers that write mode between calls cause
     * another move onto the ground.
     */
    public final boolean handleFall(int index)
    {
        if(!isGroundedLeft(index) && !isGroundedRight(index) && !isGroundedCenter(index) && !isHazardLeft(index) && !isHazardRight(index) && !isHazardCenter(index))
        {
            setVelocity(index, (byte)getVelocityX(index), (byte)4);
            setMode(index, (short)0);
            return false;
        }
        if(getMode(index) != 1)
        {
            setPosition(index, getPosX(index), TileMap.toPixelX((short)TileMap.toTileX((long)(getPosY(index) + getBoxY(index) + getBoxHeight(index)))) - (getBoxHeight(index) + getBoxY(index)));
            setMode(index, (short)1);
        }
        return true;
    }

    /**
     * Same contact test and target bookkeeping as tryAttack, without changing the sprite's
     * animation.
     */
    public final boolean tryAttackSimple(Player2 attacker, SpritePool sprites, int index)
    {
        if(attacker.getPose() == 8 || attacker.getPose() == 7 || attacker.getPose() == 14 || attacker.getPose() == 12)
        {
            if(GameCore.overlapsBox(attacker, 0, sprites, index))
            {
                attacker.setTargetIndex(index);
                return true;
            }
            if(attacker.getTargetIndex() == index)
            {
                attacker.setTargetIndex(-1);
                return false;
            }
        }
        return false;
    }

    /**
     * Frees the slot after clearing the player's targetIndex and targetId if they point at it (the
     * latter also turns blocking off), so the player keeps no reference to a slot that can be
     * reused.
     */
    public final void resetNpc(int index)
    {
        if(player.getTargetIndex() == index)
        {
            player.setTargetIndex(-1);
        }
        if(player.getTargetId() == index)
        {
            player.setTargetId(-1);
            player.setBlocking(false);
        }
        setFree(index, true);
    }

    /**
     * Slot map of getFrameTable: 0 hp, 1 max hp, 2 state, 3 mode, 4 subMode, 5 phase, 6 counter, 7
     * timer, 8 step, 9 round, 10 cooldown, 11 flag, 12 death timer, 13 and 14 offset x and y, 15
     * and 16 base x and y, 17 range. Several types reuse these as extra counters or to hold other
     * pool indices, for example types 32 and 41 and the links bindPlayer writes.
     */
    public final void setHp(int index, short value)
    {
        getFrameTable(index)[0] = value;
    }

    public final short getHp(int index)
    {
        return getFrameTable(index)[0];
    }

    /**
     * Read-only in this class; the refill paths copy it back into hp.
     */
    public final short getMaxHp(int index)
    {
        return getFrameTable(index)[1];
    }

    public final void setState(int index, short value)
    {
        getFrameTable(index)[2] = value;
    }

    public final short getState(int index)
    {
        return getFrameTable(index)[2];
    }

    public final void setMode(int index, short value)
    {
        getFrameTable(index)[3] = value;
    }

    public final short getMode(int index)
    {
        return getFrameTable(index)[3];
    }

    public final void setSubMode(int index, short value)
    {
        getFrameTable(index)[4] = value;
    }

    public final short getSubMode(int index)
    {
        return getFrameTable(index)[4];
    }

    public final void setPhase(int index, short value)
    {
        getFrameTable(index)[5] = value;
    }

    public final short getPhase(int index)
    {
        return getFrameTable(index)[5];
    }

    public final void setCounter(int index, short value)
    {
        getFrameTable(index)[6] = value;
    }

    public final short getCounter(int index)
    {
        return getFrameTable(index)[6];
    }

    /**
     * The write is skipped while GameCanvas.checkFieldZero() returns true, which holds every
     * timer-driven countdown in this class at its current value.
     */
    public final void setTimer(int index, short value)
    {
        Object obj = null;
        if(GameCanvas.checkFieldZero())
        {
            return;
        }
        getFrameTable(index)[7] = value;
    }

    public final short getTimer(int index)
    {
        return getFrameTable(index)[7];
    }

    /**
     * The write is skipped while GameCanvas.checkFieldNine() returns true.
     */
    public final void setStep(int index, short value)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return;
        }
        getFrameTable(index)[8] = value;
    }

    public final short getStep(int index)
    {
        return getFrameTable(index)[8];
    }

    public final void setRound(int index, short value)
    {
        getFrameTable(index)[9] = value;
    }

    public final short getRound(int index)
    {
        return getFrameTable(index)[9];
    }

    public final void setCooldown(int index, short value)
    {
        getFrameTable(index)[10] = value;
    }

    /**
     * Reports 0 while GameCanvas.checkFieldNine() returns true, which makes onFrame refill the
     * slot on those ticks.
     */
    public final short getCooldown(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return 0;
        }
        return getFrameTable(index)[10];
    }

    public final void setFlag(int index, short value)
    {
        getFrameTable(index)[11] = value;
    }

    public final short getFlag(int index)
    {
        return getFrameTable(index)[11];
    }

    public final void setDeathTimer(int index, short value)
    {
        getFrameTable(index)[12] = value;
    }

    public final short getDeathTimer(int index)
    {
        return getFrameTable(index)[12];
    }

    public final void setOffsetX(int index, short value)
    {
        getFrameTable(index)[13] = value;
    }

    /**
     * Reports 0 while GameCanvas.checkFieldNine() returns true. That value reaches moveNpc's
     * velocity, the carry moves passed to setPendingMove, and the sprites that follow a stored
     * offset.
     */
    public final short getOffsetX(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return 0;
        }
        return getFrameTable(index)[13];
    }

    public final void setOffsetY(int index, short value)
    {
        getFrameTable(index)[14] = value;
    }

    public final short getOffsetY(int index)
    {
        return getFrameTable(index)[14];
    }

    /**
     * Base x and y keep a mover's direction while a stop zeroes its offsets (types 28 and 25).
     */
    public final void setBaseX(int index, short value)
    {
        getFrameTable(index)[15] = value;
    }

    public final short getBaseX(int index)
    {
        return getFrameTable(index)[15];
    }

    public final void setBaseY(int index, short value)
    {
        getFrameTable(index)[16] = value;
    }

    public final short getBaseY(int index)
    {
        return getFrameTable(index)[16];
    }

    /**
     * Detection half-width for walkGuard and patrol. Several inline types force it to 1, and
     * type-41 sub-type 1 stores a switch index here instead.
     */
    public final short getRange(int index)
    {
        return getFrameTable(index)[17];
    }

    public final void setRange(int index, short value)
    {
        getFrameTable(index)[17] = value;
    }

    /**
     * Type-22 behaviour. Each sub-type yields to one attack only: sub-type 0 to pose 12, 1 to pose
     * 8 or 7 with the player unmirrored, 2 to pose 14, 3 to pose 8 or 7 with the player mirrored.
     * Each contact tick costs one hp and half health shows animation getTypeId + 4 (6 for sub-type
     * 2); at zero it leaves a type-21 sprite, runs spawnDeathEffect and frees the slot through
     * resetNpc.
     */
    private void updateBarrier(int index)
    {
        switch(getTypeId(index))
        {
        case 0:
            if(player.getPose() == 12)
            {
                if(tryAttackSimple(player, this, index))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    if(getHp(index) < getMaxHp(index) >> 1 && getAnimIndex(index) != getTypeId(index) + 4)
                    {
                        setFrame(index, getTypeId(index) + 4, 0);
                    }
                    if(getHp(index) <= 0)
                    {
                        insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        spawnDeathEffect(index);
                        resetNpc(index);
                        return;
                    }
                    break;
                }
                setState(index, (short)0);
                break;
            }
            setState(index, (short)0);
            break;

        case 1:
            if(!player.isMirrored(0) && (player.getPose() == 8 || player.getPose() == 7))
            {
                if(tryAttackSimple(player, this, index))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    if(getHp(index) < getMaxHp(index) >> 1 && getAnimIndex(index) != getTypeId(index) + 4)
                    {
                        setFrame(index, getTypeId(index) + 4, 0);
                    }
                    if(getHp(index) <= 0)
                    {
                        insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        spawnDeathEffect(index);
                        resetNpc(index);
                        return;
                    }
                    break;
                }
                setState(index, (short)0);
                break;
            }
            setState(index, (short)0);
            break;

        case 2:
            if(player.getPose() == 14)
            {
                if(tryAttackSimple(player, this, index))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    if(getHp(index) < getMaxHp(index) >> 1 && getAnimIndex(index) != getTypeId(index) + 4)
                    {
                        setFrame(index, getTypeId(index) + 4, 0);
                    }
                    if(getHp(index) <= 0)
                    {
                        insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        spawnDeathEffect(index);
                        resetNpc(index);
                        return;
                    }
                    break;
                }
                setState(index, (short)0);
                break;
            }
            setState(index, (short)0);
            break;

        case 3:
            if(player.isMirrored(0) && (player.getPose() == 8 || player.getPose() == 7))
            {
                if(tryAttackSimple(player, this, index))
                {
                    setHp(index, (short)(getHp(index) - 1));
                    setState(index, (short)1);
                    if(getHp(index) < getMaxHp(index) >> 1 && getAnimIndex(index) != getTypeId(index) + 4)
                    {
                        setFrame(index, getTypeId(index) + 4, 0);
                    }
                    if(getHp(index) <= 0)
                    {
                        insertSprite(getPosX(index), getPosY(index) - 20, (short)21, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                        spawnDeathEffect(index);
                        resetNpc(index);
                        return;
                    }
                    break;
                }
                setState(index, (short)0);
                break;
            }
            setState(index, (short)0);
            break;

        default:
            break;
        }
        // Not reached on the destroying tick, because of the return above.
        GameCore.updateWalker(player, this, index, true, true, true);
    }

    /**
     * Type-25 behaviour. Like type 28, it follows tile codes at speed 2 and stops against type-32
     * or type-22 sprites, recording the blocker's index in mode. While moving it can hold the
     * player, who is aligned to the box and handed the offsets through setPendingMove so both move
     * together; the sub-types differ in which side and pose start the hold.
     */
    private void updateCarrier(int index)
    {
        if(isFree(getMode(index)))
        {
            setMode(index, (short)0);
        }
        // Unlike type 28, the base is copied into the offsets on every mode-0 tick before moveNpc,
        // so the stored direction survives a stop.
        if(getMode(index) == 0)
        {
            setOffsetX(index, getBaseX(index));
            setOffsetY(index, getBaseY(index));
            switch(getTypeId(index))
            {
            case 0:
                moveNpc(index, 2);
                setBaseX(index, getOffsetX(index));
                setBaseY(index, getOffsetY(index));
                break;

            case 1:
                moveNpc(index, 2);
                setBaseX(index, getOffsetX(index));
                setBaseY(index, getOffsetY(index));
                break;

            case 2:
                moveNpc(index, 2);
                setBaseX(index, getOffsetX(index));
                setBaseY(index, getOffsetY(index));
                break;

            default:
                break;
            }
            for(int other = 0; other < getCapacity(); other++)
            {
                if((getSpriteTypeId(other) == 32 || getSpriteTypeId(other) == 22) && !isFree(other) && GameCore.abs(getPosX(index) - getPosX(other)) < 50 && GameCore.abs(getPosY(index) - getPosY(other)) < 50)
                {
                    if(GameCore.overlapsCentered(this, index, this, other))
                    {
                        setMode(index, (short)other);
                        setOffsetX(index, (short)0);
                        setOffsetY(index, (short)0);
                        setFrame(index, 0, 0);
                    } else
                    if(getMode(index) == other)
                    {
                        setMode(index, (short)0);
                    }
                }
            }
            if(getTypeId(index) == 0)
            {
                if(getAnimIndex(index) != 0 && getAnimIndex(index) != 1)
                {
                    setFrame(index, 0, 0);
                }
                // Sub-type 0 holds an unmirrored player left of the box edge. It pulls x 1 px per
                // tick toward 20 px left of the edge, and y toward posY + 25 in pose 7 or posY +
                // 20 in pose 8; animation 1 marks the hold and animation 0 its release.
                if(!player.isMirrored(0))
                {
                    if(player.getPosX(0) < getPosX(index) + getBoxX(index))
                    {
                        if(tryAttackSimple(player, this, index))
                        {
                            if(player.getPosX(0) < getPosX(index) + getBoxX(index) - 20)
                            {
                                player.setPosition(0, player.getPosX(0) + 1, player.getPosY(0));
                            } else
                            if(player.getPosX(0) > getPosX(index) + getBoxX(index) - 20)
                            {
                                player.setPosition(0, player.getPosX(0) - 1, player.getPosY(0));
                            }
                            if(player.getPose() == 7)
                            {
                                if(player.getPosY(0) - 25 < getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                                } else
                                if(player.getPosY(0) - 25 > getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                                } else
                                if(player.getPosY(0) - 25 == getPosY(index)) {}
                            } else
                            if(player.getPose() == 8)
                            {
                                if(player.getPosY(0) - 20 < getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                                } else
                                if(player.getPosY(0) - 20 > getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                                }
                            }
                            player.setPendingMove((byte)getOffsetX(index), (byte)getOffsetY(index));
                            if(getAnimIndex(index) == 0)
                            {
                                setFrame(index, 1, 0);
                                return;
                            }
                        } else
                        if(getAnimIndex(index) == 1)
                        {
                            setFrame(index, 0, 0);
                            return;
                        }
                    }
                } else
                if(player.getTargetIndex() != index && getAnimIndex(index) == 1)
                {
                    setFrame(index, 0, 0);
                    return;
                }
            } else
            if(getTypeId(index) == 1)
            {
                // Sub-type 1 is the mirrored case at the right edge, using animations 2 and 3.
                if(getAnimIndex(index) != 2 && getAnimIndex(index) != 3)
                {
                    setFrame(index, 2, 0);
                }
                if(player.isMirrored(0))
                {
                    if(player.getPosX(0) > getPosX(index) + getBoxX(index) + getBoxWidth(index))
                    {
                        if(tryAttackSimple(player, this, index))
                        {
                            if(player.getPosX(0) > getPosX(index) + getBoxX(index) + getBoxWidth(index) + 20)
                            {
                                player.setPosition(0, player.getPosX(0) - 1, player.getPosY(0));
                            } else
                            if(player.getPosX(0) < getPosX(index) + getBoxX(index) + getBoxWidth(index) + 20)
                            {
                                player.setPosition(0, player.getPosX(0) + 1, player.getPosY(0));
                            }
                            if(player.getPose() == 7)
                            {
                                if(player.getPosY(0) - 25 < getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                                } else
                                if(player.getPosY(0) - 25 > getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                                } else
                                if(player.getPosY(0) - 25 == getPosY(index)) {}
                            } else
                            if(player.getPose() == 8)
                            {
                                if(player.getPosY(0) - 20 < getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                                } else
                                if(player.getPosY(0) - 20 > getPosY(index))
                                {
                                    player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                                }
                            }
                            player.setPendingMove((byte)getOffsetX(index), (byte)getOffsetY(index));
                            if(getAnimIndex(index) == 2)
                            {
                                setFrame(index, 3, 0);
                                return;
                            }
                        } else
                        if(getAnimIndex(index) == 3)
                        {
                            setFrame(index, 2, 0);
                            return;
                        }
                    }
                } else
                if(player.getTargetIndex() != index && getAnimIndex(index) == 3)
                {
                    setFrame(index, 2, 0);
                    return;
                }
            } else
            if(getTypeId(index) == 2)
            {
                // Sub-type 2 reacts to pose 14 and pulls the player toward this sprite's x and to
                // 70 px below its y, using animations 4 and 5.
                if(getAnimIndex(index) != 4 && getAnimIndex(index) != 5)
                {
                    setFrame(index, 4, 0);
                }
                if(player.getPose() == 14)
                {
                    if(tryAttackSimple(player, this, index))
                    {
                        if(player.getPosY(0) > getPosY(index) + 70)
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                        } else
                        if(player.getPosY(0) < getPosY(index) + 70)
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                        }
                        if(player.getPosX(0) < getPosX(index))
                        {
                            player.setPosition(0, player.getPosX(0) + 1, player.getPosY(0));
                        } else
                        if(player.getPosX(0) > getPosX(index))
                        {
                            player.setPosition(0, player.getPosX(0) - 1, player.getPosY(0));
                        }
                        player.setPendingMove((byte)getOffsetX(index), (byte)getOffsetY(index));
                        if(getAnimIndex(index) == 4)
                        {
                            setFrame(index, 5, 0);
                            return;
                        }
                    } else
                    if(getAnimIndex(index) == 5)
                    {
                        setFrame(index, 4, 0);
                        return;
                    }
                } else
                if(player.getTargetIndex() != index && getAnimIndex(index) == 5)
                {
                    setFrame(index, 4, 0);
                }
            }
            return;
        }
    }

    /**
     * Type-23 behaviour: holds the player without moving. A player in contact on the facing side
     * of the box (left when unmirrored, right when mirrored) is pulled 2 px per tick toward the
     * point 40 px beside the sprite's x and aligned vertically as in updateCarrier. Animation 1
     * shows while held, and animation 0 returns once the player's target index is another sprite.
     */
    private void updatePuller(int index)
    {
        if(!player.isMirrored(0))
        {
            if(player.getPosX(0) < getPosX(index) + getBoxX(index))
            {
                if(tryAttackSimple(player, this, index))
                {
                    if(player.getPosX(0) < getPosX(index) - 40)
                    {
                        player.setPosition(0, player.getPosX(0) + 2, player.getPosY(0));
                    } else
                    if(player.getPosX(0) > getPosX(index) - 40)
                    {
                        player.setPosition(0, player.getPosX(0) - 2, player.getPosY(0));
                    }
                    if(player.getPose() == 7)
                    {
                        if(player.getPosY(0) - 25 < getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                        } else
                        if(player.getPosY(0) - 25 > getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                        }
                    } else
                    if(player.getPose() == 8)
                    {
                        if(player.getPosY(0) - 20 < getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                        } else
                        if(player.getPosY(0) - 20 > getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                        }
                    }
                    if(getAnimIndex(index) != 1)
                    {
                        setFrame(index, 1, 0);
                    }
                } else
                if(player.getTargetIndex() != index && getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                }
            } else
            if(player.getTargetIndex() != index && getAnimIndex(index) != 0)
            {
                setFrame(index, 0, 0);
            }
        } else
        if(player.isMirrored(0))
        {
            if(player.getPosX(0) > getPosX(index) + getBoxX(index) + getBoxWidth(index))
            {
                if(tryAttackSimple(player, this, index))
                {
                    if(player.getPosX(0) > getPosX(index) + 40)
                    {
                        player.setPosition(0, player.getPosX(0) - 2, player.getPosY(0));
                    } else
                    if(player.getPosX(0) < getPosX(index) + 40)
                    {
                        player.setPosition(0, player.getPosX(0) + 2, player.getPosY(0));
                    }
                    if(player.getPose() == 7)
                    {
                        if(player.getPosY(0) - 25 < getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                        } else
                        if(player.getPosY(0) - 25 > getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                        }
                    } else
                    if(player.getPose() == 8)
                    {
                        if(player.getPosY(0) - 20 < getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) + 1);
                        } else
                        if(player.getPosY(0) - 20 > getPosY(index))
                        {
                            player.setPosition(0, player.getPosX(0), player.getPosY(0) - 1);
                        }
                    }
                    if(getAnimIndex(index) != 1)
                    {
                        setFrame(index, 1, 0);
                    }
                } else
                if(player.getTargetIndex() != index && getAnimIndex(index) != 0)
                {
                    setFrame(index, 0, 0);
                }
            } else
            if(player.getTargetIndex() != index && getAnimIndex(index) != 0)
            {
                setFrame(index, 0, 0);
            }
        }
        GameCore.updateWalker(player, this, index, true, true, true);
    }

    /**
     * Type-24 behaviour. It faces the player (unmirrored when the player is to the right) until
     * animation 6, which is final because every frame change here excludes it. Each sub-type
     * counts contact ticks down in its own slot pair (hp/max hp, mode/subMode, phase/counter), and
     * any tick without contact refills it, so a maximum of 20 needs 20 unbroken contact ticks. It
     * does nothing while GameCanvas.checkFieldNine() returns true.
     */
    private void updateGate(int index)
    {
        Object obj = null;
        if(GameCanvas.checkFieldNine())
        {
            return;
        }
        if(getAnimIndex(index) != 6)
        {
            if(player.getPosX(0) > getPosX(index))
            {
                setMirrored(index, false);
            } else
            if(player.getPosX(0) < getPosX(index))
            {
                setMirrored(index, true);
            }
        }
        if(getTypeId(index) == 0)
        {
            if(tryAttackSimple(player, this, index))
            {
                if(getAnimIndex(index) != 1 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 1, 0);
                }
                setHp(index, (short)(getHp(index) - 1));
                if(getHp(index) <= 0 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 6, 0);
                }
            } else
            {
                if(getAnimIndex(index) != 0 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 0, 0);
                }
                if(getHp(index) != getMaxHp(index))
                {
                    setHp(index, getMaxHp(index));
                }
            }
        } else
        if(getTypeId(index) == 1)
        {
            if(tryAttackSimple(player, this, index))
            {
                if(getAnimIndex(index) != 3 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 3, 0);
                }
                setMode(index, (short)(getMode(index) - 1));
                if(getMode(index) <= 0 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 6, 0);
                }
            } else
            {
                if(getAnimIndex(index) != 2 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 2, 0);
                }
                if(getMode(index) != getSubMode(index))
                {
                    setMode(index, getSubMode(index));
                }
            }
        } else
        if(getTypeId(index) == 2)
        {
            if(tryAttackSimple(player, this, index))
            {
                if(getAnimIndex(index) != 5 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 5, 0);
                }
                setPhase(index, (short)(getPhase(index) - 1));
                if(getPhase(index) <= 0 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 6, 0);
                }
            } else
            {
                if(getAnimIndex(index) != 4 && getAnimIndex(index) != 6)
                {
                    setFrame(index, 4, 0);
                }
                if(getPhase(index) != getCounter(index))
                {
                    setPhase(index, getCounter(index));
                }
            }
        }
        GameCore.updateWalker(player, this, index, true, true, true);
    }

    /**
     * Tile probes on the collision box. The left edge is at posX + boxX and the right edge adds
     * boxWidth; this pair samples y at the box top, Mid at half height, High at boxHeight -
     * boxHeight / 4 (30 of 40, for example), and Grounded at the bottom edge. A probe is solid
     * when the tile code there is 1.
     */
    private boolean isBlockedLeftFoot(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index), getPosY(index) + getBoxY(index));
    }

    private boolean isBlockedLeftMid(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index), getPosY(index) + getBoxY(index) + (getBoxHeight(index) >> 1));
    }

    private boolean isBlockedLeftHigh(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index), getPosY(index) + getBoxY(index) + getBoxHeight(index) - (getBoxHeight(index) >> 2));
    }

    private boolean isGroundedLeft(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index), getPosY(index) + getBoxY(index) + getBoxHeight(index));
    }

    private boolean isBlockedRightFoot(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index) + getBoxWidth(index), getPosY(index) + getBoxY(index));
    }

    private boolean isBlockedRightMid(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index) + getBoxWidth(index), getPosY(index) + getBoxY(index) + (getBoxHeight(index) >> 1));
    }

    private boolean isBlockedRightHigh(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index) + getBoxWidth(index), getPosY(index) + getBoxY(index) + getBoxHeight(index) - (getBoxHeight(index) >> 2));
    }

    private boolean isGroundedRight(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index) + getBoxWidth(index), getPosY(index) + getBoxY(index) + getBoxHeight(index));
    }

    private boolean isGroundedCenter(int index)
    {
        return isSolidAt(getPosX(index) + getBoxX(index) + (getBoxWidth(index) >> 1), getPosY(index) + getBoxY(index) + getBoxHeight(index));
    }

    /**
     * Hazard probes sample the same bottom-edge points but test for tile code 3; handleFall and
     * the landing checks treat them as ground.
     */
    private boolean isHazardLeft(int index)
    {
        if(isHazardAt(getPosX(index) + getBoxX(index), getPosY(index) + getBoxY(index) + getBoxHeight(index)))
        {
            return true;
        }
        return false;
    }

    private boolean isHazardRight(int index)
    {
        if(isHazardAt(getPosX(index) + getBoxX(index) + getBoxWidth(index), getPosY(index) + getBoxY(index) + getBoxHeight(index)))
        {
            return true;
        }
        return false;
    }

    private boolean isHazardCenter(int index)
    {
        if(isHazardAt(getPosX(index) + getBoxX(index) + (getBoxWidth(index) >> 1), getPosY(index) + getBoxY(index) + getBoxHeight(index)))
        {
            return true;
        }
        return false;
    }

    private boolean isSolidAt(int x, int y)
    {
        if(TileMap.getTile(x, y) == 1)
        {
            return true;
        }
        return false;
    }

    private boolean isHazardAt(int x, int y)
    {
        if(TileMap.getTile(x, y) == 3)
        {
            return true;
        }
        return false;
    }
}
