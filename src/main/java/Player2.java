/*
 * Controls one sprite, slot 0 of a SpritePool, as the player character. Each onFrame call applies
 * input and pending velocity, checks hazard tiles and HP, moves the sprite and resolves tile
 * collisions in moveAndCollide, then runs the phase counter in updateAnimation. HP, energy tanks
 * and drill level live in GameCore statics, and the scene flags and transitions live in
 * GameCanvas. setPose maps a pose code to an animation frame, and updatePose maps a frame back to
 * a pose code. While the player is locked (state not 0), setPose does nothing and updatePose keeps
 * the current pose.
 */
import com.action.SpritePool;
import com.action.TileMap;

// SpritePool 기반 플레이어 - 이동, 충돌 처리 포함
public final class Player2 extends SpritePool {

    // ── Java 상태 ─────────────────────────────────────────
    private GameCanvas game;
    /**
     * Queried through isFree so that targetId and targetIndex are released once the slot they name
     * is free.
     */
    private NpcBehavior level;

    /**
     * A non-zero value locks the pose: setPose then does nothing, and updatePose skips its
     * frame-to-pose table.
     */
    int state = 0;
    /**
     * Pose codes follow updatePose's table, for example 5 jumping, 9 struck, 16 dash, 17 dying, 18
     * blocking.
     */
    int pose = 0; //Idle 0, walk 1
    /**
     * Counts frames of the post-hit flash while busy and goes back to 0 after 41 frames.
     */
    private int frameCounter;
    /**
     * Set by takeDamage, startAttack and the death check; while it is true, takeDamage does not
     * subtract HP again.
     */
    private boolean busy;
    /**
     * Counts consecutive frames in pose 0; updatePose uses it to switch to the idle variant.
     */
    private int idleCount;
    

    // 캐릭터 - move stats
    private boolean moveLeft, moveRight;

    // 캐릭터 - move and Jump
    private byte animStep;
    /**
     * Rises from 0 to 13 in phase 0 and to 20 in phase 1, then falls below 13 in phase 2 and to 0
     * in phase 3.
     */
    private int animTick;
    private byte animPhase; // 0,1 = animTick 증가, 2,3 = animTick 감소

    /**
     * -1 means no stance; setStance restarts the phase counter whenever a different value arrives.
     */
    private byte stance = -1;
    /**
     * -1 means no target; it is cleared together with blocking once level reports the id free.
     */
    private int targetId = -1; 
    /**
     * While true, the ground checks in moveAndCollide and updateAnimation treat the player as
     * supported, so no fall begins.
     */
    private boolean blocking; 
    /**
     * While not -1 and not jumping, onFrame zeroes the velocity of sprite 0 every frame.
     */
    private int targetIndex = -1; 
    private boolean jumping = false; 
    /**
     * 0 until the dash flip in onFrame has happened, then 1, so the flip runs once; setJumping
     * resets it.
     */
    private byte jumpPhase = 0;
    /**
     * One-shot velocity additions, consumed and cleared by the next onFrame call with anim 0.
     */
    private byte pendingDx, pendingDy;
    /**
     * Starts at -1 and is only stored and returned by the accessors below.
     */
    private int attackCooldown = -1;

    /**
     * Entering or leaving a crouch also restarts the block sequence and drops movement input; walk
     * (1) and levitation (15) fall back to idle.
     */
    public final void setDucking(boolean playerDucking) {
		ducking = playerDucking;
		attackStep=0;
		setMoveInput(false, false);
		if(getPose()==1||getPose()==15){
			setPose((byte)0, 77);
		}
	}
	private boolean ducking = false;  // Attack 중 사용
	public final boolean isDucking() { return ducking; }

    /**
     * 0 before the pose-18 block starts and 1 after it; when the pose is back at 0 with step 1,
     * onFrame ends ducking.
     */
    private byte attackStep = 0; 

    /**
     * The drill level is a GameCore static shared by every Player2, and setStance caps animStep at
     * it.
     */
    public final void setDrillLevel(byte s){ GameCore.drillLevel=s; }
    public final byte getDrillLevel() { return GameCore.drillLevel; }

    public final int getAttackCooldown() { return attackCooldown; }
	public final void setAttackCooldown(int c) { this.attackCooldown = c; }

    /**
     * The values are added to the current velocity of sprite 0 at the next anim-0 frame, after the
     * air steering there.
     */
    public final void setPendingMove(byte dx, byte dy) { pendingDx = dx; pendingDy = dy; }
    
    
    /**
     * Reserves a single slot and inserts sprite 0, the only sprite that the pose, collision and
     * animation helpers read by a fixed index.
     */
    public Player2(boolean alwaysPaint,GameCanvas gameCanvas, NpcBehavior npcs) {
    	
        super(alwaysPaint);
        game = gameCanvas;
        level = npcs;

        // SpritePool 초기 설정
        reserve(1);
        insertSprite(0, 0, (short)0, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
    }

    // ── 매 프레임 호출 ─────────────────────────────────────
    public final void onFrame(int anim){
    	
    	// Steering runs only for anim 0; the settingsFlag override and advanceMotion below run for
    	// any anim.
    	if(anim==0){
    		
    		// While jumping (pose 5 with an animation index other than 3) or falling after a jump
    		// (pose 6), held input sets horizontal velocity to minus or plus MOVE_SPEED, keeps
    		// vertical velocity, and turns the sprite to face that way.
    		if( getPose() == 5 && getAnimIndex(0)!=3
    			||
    			getPose()==6			){//jumping falldown
    			if(isMovingLeft()){
    				setVelocity(0,(byte)(0-MOVE_SPEED),(byte)getVelocityY(0));
    				if(isMirrored(0)==false){
    					setMirrored(0, true);
    				}
    			}else if(isMovingRight()){
    				setVelocity(0,(byte)(MOVE_SPEED),(byte)getVelocityY(0));
    				if(isMirrored(0)==true){
    					setMirrored(0, false);
    				}
    			}
    		}  
    		
    		// A held target pins the sprite in place unless a jump is under way.
    		if(targetIndex != -1 && !isJumping() ) {
    			setVelocity(0, (byte)0, (byte)0);
    		}
    		
    		// jump up and flipped
    		if(getPose()==16){
    			// In the dash pose the sprite flips once its anchor offset reaches 17; setting
    			// jumpPhase to 1 stops it flipping back on later frames.
    			if(jumpPhase==0 && getAnchorOffset(0)==17 ){
    				setMirrored(anim,!isMirrored(anim));
    				jumpPhase=1;
    			}
    		}
    		
    		// Applied after the steering above, so a pending push adds to the input velocity
    		// instead of being overwritten by it.
    		if(pendingDx!=0 || pendingDy!=0){
    			setVelocity(0,(byte)(getVelocityX(0)+pendingDx),(byte)(getVelocityY(0)+pendingDy));
    			pendingDx = 0;
    			pendingDy = 0;
    		}
    		
    	}
    	
    	
    	// The flag forces velocity to the canvas's sceneKind and lastScene values, and
    	// moveAndCollide returns right after its screen clamp while the flag holds.
    	if(game.settingsFlag == true) {
    		setVelocity(0, game.sceneKind, game.lastScene);
    	}
    	 
    	// Runs before the tile checks below, so they read the position that advanceMotion leaves.
    	advanceMotion(anim); // 이동 처리
        // Any exception thrown here ends this frame's checks without a message, skipping every
        // step after the one that failed.
        try {
            if(anim == 0) {
            	
            		// 머리 위 20px 타일이 17이면 waveMode 설정
	                if(game.waveMode == 0 && TileMap.getTile(this.getPosX(anim), this.getPosY(anim) - 20) == 17) {
	                	// waveMode only goes from 0 to 1 here, triggered by tile 17 twenty pixels
	                	// above the sprite position.
	                	game.waveMode = 1;
	                }
	                // 함정에 닿을 시 데미지
	                if(isHazard(getPosX(0)+getBodyX(0)+(getBodyWidth(0)>>1),getPosY(0)+getBodyY(0)) || // center - top
	                		isHazard(getPosX(0)+getBodyX(0)+(getBodyWidth(0)>>1),getPosY(0)+getBodyY(0)+getBodyHeight(0)) || // center - bottom
	                		isHazard(getPosX(0)+getBodyX(0),getPosY(0)+getBodyY(0)+(getBodyHeight(0)>>1)) || // left - middle
	                		isHazard(getPosX(0)+getBodyX(0)+getBodyWidth(0),getPosY(0)+getBodyY(0)+(getBodyHeight(0)>>1)) // right - middle
	                ){
	                	// The four probes sit at the mid-points of the body box's edges; a hazard
	                	// tile under any of them calls takeDamage each frame, though HP only drops
	                	// while busy is false.
	                	takeDamage();
	                }
	                
	                //HP가 0 될시 StartTransition
	                if(GameCore.hp<=0 && GameCore.energyTanks<=0){
	                	// With both HP and tanks spent, busy stays true, pose 17 is set once, and
	                	// the transition request is repeated on every frame this check holds.
	                	busy = true;
	            		if(getPose()!=17){ // dying...
	            			setPose((byte)17,88); //dying Motion
	            		}
	            		game.startTransition((byte)-102,false,(byte)0,(byte)0,false);
	            		
	            	}
	            
	                // 땅 따라가기.
	                if(getPose()==17&&(hitsCenterBottom(anim) || hasSolidCenter(anim))){
	                	// While dying on solid ground, the body's bottom is converted to a tile
	                	// index and back to pixels, then the body height and offset are subtracted
	                	// so the box sits on that tile boundary.
	                	setPosition(anim, getPosX(anim),  TileMap.toPixelX((short)(TileMap.toTileX((long)(getPosY(anim)+getBodyY(anim)+getBodyHeight(anim))))) - (getBodyHeight(anim)+getBodyY(anim)));
	                }	                
	                
	                // This runs after the death check, so death needs the tanks at 0: for example
	                // hp 0 with 2 tanks becomes hp 10 with 1 tank.
	                if(GameCore.hp<=0 &&GameCore.energyTanks!=0){ // HP가 0이면 energyTanks 하나를 소모하고 HP 회복
	                	GameCore.hp = 10;
            			GameCore.energyTanks -= 1;
            		}
	                
	                // 웅크린 상태에서 키를 눌렀을 경우
					if(isDucking() && (
							(hitsLeftBottom(anim) || hitsRightBottom(anim) || hitsCenterBottom(anim)) || 
							(hasSolidLeft(anim) || hasSolidRight(anim) || hasSolidCenter(anim)) || 
							isBlocking())){
						// With support below, the first idle frame while crouched enters block
						// pose 18 and marks step 1; when the pose returns to 0 the crouch ends.
						if(getPose() == 0 && attackStep == 0){
							this.setPose((byte)18,66); 
							attackStep = 1;
						}else if(attackStep == 1 && getPose() == 0){
							setDucking(false);
						}
					}
	                
	                // Syncs the pose with the current animation index before the target checks
	                // read it.
	                updatePose();
	                
	                // A target whose slot has become free is dropped, which also ends blocking.
	                if (getTargetId() != -1 && level.isFree(getTargetId())) { 
	                	setTargetId(-1);
	        			setBlocking(false); 
	        		} 
	                
	                if (getTargetIndex() != -1 && level.isFree(getTargetIndex())) {
	                	setTargetIndex(-1); 
	                }
	                
	                // Idle, struck (3) and post-jump fall (6) poses never keep a target index.
	                if ((getPose() == 0 || getPose() == 3 || getPose() == 6) && getTargetIndex() != -1) { 
	                	setTargetIndex(-1); 
	                } 
	                
	    			updateAttackFlash();
	                
	                // A dying sprite is not moved or collided.
	                if(getPose()!=17){
	                	moveAndCollide(anim,getVelocityX(anim),getVelocityY(anim)); // 필요
	                }
	                // Runs after the collision step, so a landing detected there can still change
	                // this frame's pose.
	                updateAnimation(); 
	                
	                // Start Moving - Left Right
	                if((moveLeft || moveRight) && pose == 0 ){
	                	if(moveLeft) { // Left
	                		setMirrored(anim, true);
	    					setPose((byte) 1, 36);
	                	} else if(moveRight) { // Right
	                		setMirrored(anim, false);
	    					setPose((byte) 1, 37);
	                	}
	                }
	                
            	}
        }catch (Exception e) {;}
    }
    
    // 데미지
	public final void takeDamage() {
		// The HP cost and transition apply once per busy window: for example hp 3 becomes 1 and
		// triggers the directional transition, while hp 2 with no tanks becomes 0 and triggers
		// code 0x9A, which as a byte is the same -102 used by the death check.
		if(busy==false) {
			GameCore.hp = GameCore.hp - 2;// HP 2 감소
			if(GameCore.hp <= 0 && GameCore.energyTanks <=0) {
				busy = true;
				game.startTransition((byte)(0x9A),false,(byte)0,(byte)0,false);
			}else {
				busy = true;
				game.startTransition(game.lastDir,isMirrored(0),(byte)0,(byte)0,false);
			}
		}
		// The pose change runs on every call, busy or not: with nothing solid or ledge-like under
		// the body centre it becomes pose 9, and on solid ground it becomes pose 17.
		if(!hitsCenterBottom(0) && !hasSolidCenter(0)){
			if(getPose()!=9){
				setPose((byte)9, 88);
			}
		}else if(getPose()!=17){
			setPose((byte)17, 88); //go to die
			return;
		}
	}
	
	/**
	 * Costs 1 HP and sets pose 9 at most once per busy window; it starts the flash but requests no
	 * transition.
	 */
	public final void startAttack() {
		if(busy==false) {
			busy = true;
			GameCore.hp = GameCore.hp - 1;
			setPose((byte)9, 35);
		}		
	}
	
	// 피격 후 깜빡임
	public final void updateAttackFlash(){
		// Even counts hide the sprite and odd counts show it, so it blinks every frame; on the
		// 41st frame it is shown again and busy clears.
		if(busy) {
    		frameCounter++;
			if((frameCounter % 2)==0) {
				setVisible(0, false); 
			}else {
				setVisible(0, true); 
			}
			if(frameCounter > 40) {
				frameCounter = 0;
				busy = false;
				setVisible(0, true); 
			}
		}
	}
		
    /** 충돌 처리 */
    public final void moveAndCollide(int anim, int dx, int dy){
    	
    	//======================================================================
    	// 맵 제한처리
    	
    	// Depending on Height
        if ( TileMap.relativeY( getPosY(anim) + getBodyY(anim) ) < 0)
            setPosition(anim, getPosX(anim), 1 + GameCore.abs(getBodyY(anim)));
        
        // The top clamp above places the body's top at absolute y 1. This step keeps the body
        // horizontally inside the screen width measured from TileMap's offsetX, one pixel in from
        // either edge. Collisions are then resolved per axis: vertical by the sign of dy, then
        // horizontal by the sign of dx, each snapping the box to a tile boundary.
        if ( TileMap.relativeX( getPosX(anim) + getBodyX(anim) ) < 0)
            setPosition(anim, 1 + TileMap.getOffsetX() + GameCore.abs(getBodyX(anim)), getPosY(anim));
        else if ( TileMap.relativeX( getPosX(anim) + getBodyX(anim) + getBodyWidth(anim) ) > GameCore.screenWidth  )
            setPosition(anim, TileMap.getOffsetX() + (GameCore.screenWidth) - GameCore.abs(getBodyWidth(anim) + getBodyX(anim)) - 1 , getPosY(anim));
        
        //======================================================================
        if (game.settingsFlag == true) return;
        // Falling: a solid bottom probe puts the box on the tile top and switches to pose 4,
        // except poses 14, 8 and 7, which updateAnimation lands itself. The second setPose
        // argument is not read by setPose.
        if (dy > 0) { // top => bottom
        	
            // Moving right needs both the right-bottom and centre-bottom probes, or the
            // left-bottom probe alone; moving left mirrors this.
            if (dx > 0) {//left => right
            	
            	// fall down to Right
            	if( hitsRightBottom(anim) && hitsCenterBottom(anim) ){
                    int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                    setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));

                    // Not Ptn
                    if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                    	setPose((byte)4,20);//falldown
                    }
            	}
            	if(	hitsLeftBottom(anim) ){
                    int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                    setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));
                    // Not Ptn
                    if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                    	setPose((byte)4,21);//falldown
                    }
            	}
            } else if (dx < 0) {
            	// fall down to Left
            	if( hitsLeftBottom(anim) && hitsCenterBottom(anim) ){
                    int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                    setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));

                    // Not Ptn
                    if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                    	setPose((byte)4,22);//falldown
                    }
            	}
            	if(	hitsRightBottom(anim) ){
                    int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                    setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));
                    // Not Ptn
                    if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                    	setPose((byte)4,23);//falldown
                    }
            	}
            } else if (dx == 0){
            	// Falling straight down lands on any of the three bottom probes.
            	if(
            			hitsLeftBottom(anim)||
                		hitsCenterBottom(anim)||
                		hitsRightBottom(anim)
            	){
                    int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                    setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));
                    // Not Ptn
                    if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                    	setPose((byte)4,24);//falldown
                    }
            	}
            }
            
            // fall down 
            if(
            		( getPose()==6 || getPose()==3 || getPose()==7 || getPose()==18 ) && // falldown, hit
            		( hasSolidLeft(anim)||hasSolidCenter(anim)||hasSolidRight(anim) )
            	){
                // Poses 6, 3, 7 and 18 also land on ledge tiles (type 3); pose 7 is snapped but
                // keeps its pose.
                int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));
                
                // Not Ptn
                if( getPose()!=14 && getPose()!=8 && getPose()!=7   ){
                	setPose((byte)4,25);//falldown
                }
            }
            
        } else if (dy < 0) { // jump 
        	
            // Rising: a solid head probe moves the box top to the first pixel row below the hit
            // tile, turns jump 5 into falling 6, and turns 2 into 3.
            if (dx > 0) {
            	if(hitsRightTop(anim) && hitsCenterTop(anim)){
                    int bumpY = TileMap.toPixelX((short)(TileMap.toTileX(
                    			getPosY(anim) + getBodyY(anim)
                        ) + 1));

                    setPosition(anim, getPosX(anim), bumpY - getBodyY(anim));
                    if( getPose()==5 ) { //jump
                    	setPose((byte)6,26);
                    }
                    else if ( getPose()==2 ){ //hit to jump down
                    	setPose((byte)3,27);
                    }
                }
            }
            else if (dx < 0) {
            	// loadFrameHeader is the top-left solid probe, so moving left checks the top-left
            	// and top-centre corners.
            	if( loadFrameHeader(anim) && hitsCenterTop(anim)){
                    int bumpY = TileMap.toPixelX((short)(TileMap.toTileX(
                            getPosY(anim) + getBodyY(anim)
                        ) + 1));

                    setPosition(anim, getPosX(anim), bumpY - getBodyY(anim));
                    if( getPose()==5 ) { //jump
                    	setPose((byte)6,28);
                    }
                    else if ( getPose()==2 ){ //hit
                    	setPose((byte)3,29);
                    }
                }
                
            }
            else if (dx == 0){
            	// Rising straight up bumps on any of the three top probes.
            	if(	loadFrameHeader(anim) || hitsCenterTop(anim) || hitsRightTop(anim) ){
            		int bumpY = TileMap.toPixelX((short)(TileMap.toTileX(
                            getPosY(anim) + getBodyY(anim)
                        ) + 1));
            		setPosition(anim, getPosX(anim), bumpY - getBodyY(anim));
            		if( getPose()==5 ) { //jump
            			setPose((byte)6,30);
                    }
                    else if ( getPose()==2 ){ //hit
                    	setPose((byte)3,31);
                    }
                }
            }
        }  
        else if(dy == 0){
        	
        	// The first two alternatives also require the centre-bottom probe, so the snap happens
        	// exactly when that probe is solid.
        	if( 
        			hitsLeftBottom(anim)&&hitsCenterBottom(anim) ||
        			hitsRightBottom(anim)&&hitsCenterBottom(anim) ||
        			hitsCenterBottom(anim)
        	){
        		
                int groundY = TileMap.toPixelX((short)TileMap.toTileX(getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)));
                setPosition(anim, getPosX(anim), groundY - (getBodyHeight(anim) + getBodyY(anim)));
        	}
        	
        	// With nothing solid or ledge-like below, no target, no blocking and none of the
        	// listed airborne or special poses, walking off an edge starts fall pose 6.
        	if( !hitsLeftBottom(anim)&&!hitsRightBottom(anim)&&!hitsCenterBottom(anim) && 
            		!hasSolidLeft(anim)&&!hasSolidCenter(anim)&&!hasSolidRight(anim) && 
                	getPose()!=7 && getPose()!= 5 && getPose()!= 6 && getPose()!= 3 && getPose() != 2  && getPose() != 15 && getPose() != 16 && getPose() != 18  && getTargetIndex() == -1 && !isBlocking()) { // 공중 및 낙하
                //go to 점프 하강
                setPose((byte)6,32);
            } 
        }

        // Any solid right-edge probe puts the body's right edge one pixel left of the column
        // boundary found at that edge.
        if (dx > 0) {
            if ( hitsRightTop(anim) || hitsRightMid(anim) ||
                    hitsRightLow(anim) ){

                int snap = TileMap.toPixelY((short)TileMap.toTileY(
                        getPosX(anim) + getBodyX(anim) + getBodyWidth(anim)
                    )) - 1;

                setPosition(anim, snap - (getBodyWidth(anim) + getBodyX(anim)), getPosY(anim));
            }
            // When both low right probes are solid, the same snap is applied and the method
            // returns.
            if( hitsRightBottom(anim) && hitsRightLow(anim)  ){
            	
                int snap = TileMap.toPixelY((short)TileMap.toTileY(
                        getPosX(anim) + getBodyX(anim) + getBodyWidth(anim)
                    )) - 1;
                setPosition(anim, snap - (getBodyWidth(anim) + getBodyX(anim)), getPosY(anim));
                return;
            }
        } else if (dx < 0) {
        	
            // Any solid left-edge probe (top, mid or low) puts the body's left edge one pixel
            // right of the next column's start, hence snap + 1.
            if ( loadFrameHeader(anim) || 
            		loadFrameData(anim) ||
            		applyLoop(anim) 
            ){
            	
                int snap = TileMap.toPixelY((short)(TileMap.toTileY(
                        getPosX(anim) + getBodyX(anim)
                    ) + 1));

                setPosition(anim, snap + 1 - getBodyX(anim), getPosY(anim));

            }
            // Repeats the low-left snap whenever the bottom-left corner is also solid.
            if(  hitsLeftBottom(anim) ){
                
                if ( applyLoop(anim) ){
                    int snap = TileMap.toPixelY((short)(TileMap.toTileY(
                            getPosX(anim) + getBodyX(anim)
                        ) + 1));
                    setPosition(anim, snap + 1 - getBodyX(anim), getPosY(anim));
                }
            }
        }
    }
    
    /**
     * Top-left corner probe; it is false while checkFieldZero holds, as is isSolid.
     */
    private boolean loadFrameHeader(int anim){
    	if( GameCanvas.checkFieldZero() ) return false;
    	
    	return (
    			isSolid(getPosX(anim) + getBodyX(anim), 
    			getPosY(anim) + getBodyY(anim) )
        );
    }
    
    /**
     * Left edge at half the body height.
     */
    private boolean loadFrameData(int anim){
    	return (
    			isSolid(
    					getPosX(anim) + getBodyX(anim), 
    					getPosY(anim) + getBodyY(anim) + (getBodyHeight(anim)>>1) 
    			)
        );
    	
    }
    
    /**
     * Left edge at three quarters of the height: for a 32-pixel body, top + 32 - 8 = top + 24.
     */
    private boolean applyLoop(int anim){
    	return (
    			isSolid(
    					getPosX(anim) + getBodyX(anim), 
    					getPosY(anim) + getBodyY(anim) + (getBodyHeight(anim)) - (getBodyHeight(anim)>>2)
    			)
        );
    }
    
    /**
     * Bottom-left corner, at y = top + height.
     */
    private boolean hitsLeftBottom(int anim){
        return isSolid(getPosX(anim) + getBodyX(anim), 
        		getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) 
        	);
    }
    /**
     * Top-right corner.
     */
    private boolean hitsRightTop(int anim){
    	return isSolid(
        		getPosX(anim) + getBodyX(anim)+ getBodyWidth(anim), 
        		getPosY(anim) + getBodyY(anim) 
        	);
    }
    /**
     * Right edge at half the height.
     */
    private boolean hitsRightMid(int anim){
    	return isSolid(
    		getPosX(anim) + getBodyX(anim) + getBodyWidth(anim), 
            getPosY(anim) + getBodyY(anim) + (getBodyHeight(anim)>>1)
    	);
    }
    /**
     * Right edge at three quarters of the height, matching applyLoop on the left.
     */
    private boolean hitsRightLow(int anim){
    	return isSolid(
    		getPosX(anim) + getBodyX(anim) + getBodyWidth(anim), 
            getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) - (getBodyHeight(anim)>>2) 
    	);
    }
    
    /**
     * Bottom-right corner.
     */
    private boolean hitsRightBottom(int anim){
    	return isSolid(
    		getPosX(anim) + getBodyX(anim) + getBodyWidth(anim), 
            getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) 
    	);
    }
    
    /**
     * Middle of the top edge.
     */
    private boolean hitsCenterTop(int anim){
    	return isSolid(
    		getPosX(anim) + getBodyX(anim) + (getBodyWidth(anim)>>1),
            getPosY(anim) + getBodyY(anim)
    	);
    }
    /**
     * Middle of the bottom edge.
     */
    private boolean hitsCenterBottom(int anim){
    	return isSolid(
    		getPosX(anim) + getBodyX(anim) + (getBodyWidth(anim)>>1),
            getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)
    	);
    }
    
    // 땅 확인용
    private boolean hasSolidLeft(int anim){
    	// The second probe lies below the bottom edge by 15 minus the downward speed: 15 px at
    	// rest, 9 px at speed 6, and above the edge once speed exceeds 15. Both points must be
    	// ledge tiles.
    	int tile = 15-(getVelocityY(anim)<0?0:getVelocityY(anim));
        if(
        		isLedge(
	        		getPosX(anim) + getBodyX(anim), 
	        		getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)
    			)&&
        		isLedge(
        				getPosX(anim) + getBodyX(anim), 
        				getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) + tile
    			)
        ){
        	return true;
        }else{
        	return false;
        }
    	
    }
    /**
     * Same two-point ledge test on the right edge.
     */
    private boolean hasSolidRight(int anim){
        int tile = 15-(getVelocityY(anim)<0?0:getVelocityY(anim));
        if(
        		isLedge(
	        		getPosX(anim) + getBodyX(anim)+ getBodyWidth(anim), 
	        		getPosY(anim) + getBodyY(anim) + getBodyHeight(anim)
        		)&&
        		isLedge(
        				getPosX(anim) + getBodyX(anim)+ getBodyWidth(anim), 
        				getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) + tile 
        		)
        ){
        	return true;
        }else{
        	return false;
        }
    	
    }
    /**
     * Same two-point ledge test at the bottom's centre.
     */
    private boolean hasSolidCenter(int anim){

        int tile = 15-(getVelocityY(anim)<0?0:getVelocityY(anim));
        if(
        		isLedge(
		    		getPosX(anim) + getBodyX(anim) + (getBodyWidth(anim)>>1), 
		    		getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) 
        		)&&
        		isLedge(
        				getPosX(anim) + getBodyX(anim) + (getBodyWidth(anim)>>1), 
        				getPosY(anim) + getBodyY(anim) + getBodyHeight(anim) + tile
        		)
        ){
        	return true;
        }else{
        	return false;
        }
    	
    }
    
    // 타일 속성 검사
    private boolean isSolid(int x, int y){
    	// While checkFieldZero holds, no tile counts as solid, so every solid probe fails.
    	if( GameCanvas.checkFieldZero() ) return false;
        
    	// Tile code 1 is solid, 2 is a hazard and 3 is a ledge; other codes match none of the
    	// three tests.
    	if(TileMap.getTile(x, y) == 1){
    		return true;
    	}else{
    		return false;
    	}
        
        
    }
    private boolean isHazard(int x, int y){
        
    	if(TileMap.getTile(x, y) == 2){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    private boolean isLedge(int x, int y){
        
    	if(TileMap.getTile(x, y) == 3){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    //=========================================================
    // 점프
    public final void setJumping(boolean isJump){ 
		// Restarting a jump also re-arms the one-time dash flip and drops the target index.
		this.jumping = isJump;
		this.jumpPhase = 0;
		setTargetIndex(-1);
	}
    public final boolean isJumping() {	return jumping;	}
    
    //=========================================================
	public final void setTargetId(int targetId) { this.targetId = targetId; }
	public final int getTargetId() { 
		// Returns 0 instead of the stored id while checkFieldZero holds, so onFrame then asks
		// level.isFree(0) rather than skipping the check for -1.
		if( GameCanvas.checkFieldZero() ) return 0;
		return targetId;
	}
	public final void setBlocking(boolean blocking) { this.blocking = blocking; }
	public final boolean isBlocking() { return blocking; }
	
	public final void setTargetIndex(int targetIndex) {this.targetIndex = targetIndex;}
	public final int getTargetIndex() { return this.targetIndex; }
	 
	public final int getAnimStep() { return animStep; } 
	public final int getAnimTick() { return animTick; }

	/**
	 * Runs the phase counter for poses 8, 7, 12 and 14. At step 0 or 1 it counts 13 frames up, 7
	 * more to 20, 8 down to 12 and 12 down to 0: about 40 frames before idle, or pose 11 from 12.
	 * At step 2 phase 1 swings between 19 and 20 until reverseAnimPhase or setStance moves it on.
	 */
	private void updateAnimation() {
	    // Handle jump animation
	    if (getPose()==8 || getPose()==7||getPose()==12||getPose()==14) {
	        switch(animPhase) {
	            case 0: 
	                animTick++;
	                if(animTick >= 13) {
	                    animPhase = 1;
	                }
	                break;
	                
	            case 1: 
	                if(animStep==2) { 
	                    if(animTick < 20) animTick++;
	                    else animTick--;
	                } else {
	                    animTick++;
	                    if(animTick >= 20) animPhase = 2;
	                }
	                break;
	                
	            case 2: 
	                animTick--;
	                if(animTick < 13) animPhase = 3;
	                break;
	                
	            case 3: 
	                animTick--;
	                if(animTick <= 0) {
	                    animTick = 0;
	                    animPhase = 0;
	                    stance = -1;
	                    animStep = 0;
	                    setTargetIndex(-1);
	                    this.jumping = false;
	                    if(getPose()==12){
	                    	setPose((byte)11,33);
	                    }else{
	                    	setPose((byte)0,34);
	                    }
	                }
	                break;
	        }
	    } else {
	        // Reset all jump animation variables
	        animTick = 0;
	        animPhase = 0;
	        stance = -1;
	        animStep = 0;
	        setTargetIndex(-1);
	        this.jumping = false;
	    }
		    
	    
        // Animate based on movement and state
        if(getPose() == 8){
        	
        	// Change animation frame based on step
    		switch (animStep) {
    			// Pose 8 shows frame 12 or 13 for step 1 or 2; step 0 keeps whatever frame is
    			// current.
    			case 1: if(getAnimIndex(0)!=12) setFrame(0, (byte)12, 0);
    				break;
    			case 2: if(getAnimIndex(0)!=13) setFrame(0, (byte)13, 0);
    				break;
    			default:
    				break;
    		}
        	
        	// 발 밑에 땅이 없으면 falldown 으로 전환
        	if( 
        		!( 
        		hitsLeftBottom(0) || hitsRightBottom(0) || hitsCenterBottom(0) ||
        		hasSolidLeft(0) || hasSolidRight(0) || hasSolidCenter(0)  
        		) && !isBlocking()
        	){
        		// go to falldown
        		// Change animation frame based on step
        		switch (animStep) {
        			// With no support and no blocking in pose 8, it picks the matching falldown
        			// frame 15, 16 or 17.
        			case 0: setFrame(0, (byte)15, 0);
        				break;
        			case 1: setFrame(0, (byte)16, 0);
        				break;
        			case 2: setFrame(0, (byte)17, 0);
        				break;
        			default: 
        				break;
        			}
        		// The pose field is set directly rather than through setPose, so the lock state is
        		// not consulted and the frame already chosen stays.
        		pose = 7;
	        	return;
        	}
        	
        }else if(getPose() == 7){ // falldown - 공중 전투
        	
        	// Change animation frame based on step
    		switch (animStep) {
    			// Pose 7 keeps step-matched frames 16 or 17 while airborne.
    			case 0: 
    				break;
    			case 1: if(getAnimIndex(0)!=16) setFrame(0, (byte)16, 0);
    				break;
    			case 2: if(getAnimIndex(0)!=17) setFrame(0, (byte)17, 0);
    				break;
    			default:
    				break;
    		}
    		
			// falldown to Idal
			if(
				( hitsLeftBottom(0) || hitsRightBottom(0) || hitsCenterBottom(0) ||
				hasSolidLeft(0) || hasSolidRight(0) || hasSolidCenter(0) || isBlocking() ) &&
				getTargetIndex() == -1 // NO ATTACK 
			){
				// go to Idal
				// Change animation frame based on step
        		switch (animStep) {
        			// Landing from pose 7 with no target restores the pose-8 frames 11, 12 or 13
        			// by step.
        			case 0: setFrame(0, (byte)11, 0);
        				break;
        			case 1: setFrame(0, (byte)12, 0);
        				break;
        			case 2: setFrame(0, (byte)13, 0);
        				break;
        			default: 
        				break;
        			}
				pose = 8;
	        	return;
			}
				
        }else if(getPose() == 12){ // 땅 응크림
        	// Change animation frame based on step
    		switch (animStep) {
    			// The standing crouch (12) uses frames 24 and 25 for steps 1 and 2.
    			case 0:
    				break;
    			case 1: if(getAnimIndex(0)!=24) setFrame(0, (byte)24, 0);
    				break;
    			case 2: if(getAnimIndex(0)!=25) setFrame(0, (byte)25, 0);
    				break;
    			default:
    				break;
    		}
        }else if(getPose() == 14){ // 응크림
        	// Change animation frame based on step
    		switch (animStep) {
    			// Pose 14 uses frames 19, 20 or 21 when supported and 32, 33 or 34 in the air.
    			case 0:
    				// 땅 위이면 응크림, 아니면 공중 프레임
    				if( hitsLeftBottom(0) || hitsRightBottom(0) || hitsCenterBottom(0) || 
    						hasSolidLeft(0) || hasSolidRight(0) || hasSolidCenter(0) ){
    					if(getAnimIndex(0)!=19) setFrame(0, (byte)19, 0);
    				}else{
    					if(getAnimIndex(0)!=32) setFrame(0, (byte)32, 0);
    				}
    				break;
    			case 1: 
    				if( hitsLeftBottom(0) || hitsRightBottom(0) || hitsCenterBottom(0) || 
	    					hasSolidLeft(0) || hasSolidRight(0) || hasSolidCenter(0) ){
    					if(getAnimIndex(0)!=20) setFrame(0, (byte)20, 0);
    				}else{
    					if(getAnimIndex(0)!=33) setFrame(0, (byte)33, 0);
    				}
    				break;
    			case 2: 
    				// 땅 위이면 응크림, 아니면 공중 프레임
    				if( hitsLeftBottom(0) || hitsRightBottom(0) || hitsCenterBottom(0) ||
    						hasSolidLeft(0) || hasSolidRight(0) || hasSolidCenter(0) ){
    					if(getAnimIndex(0)!=21) setFrame(0, (byte)21, 0);
    				}else{
    					if(getAnimIndex(0)!=34) setFrame(0, (byte)34, 0);
    				}
    				break;
    		}
        }
		
	}
	
	/**
	 * Sends a rising phase straight to its falling counterpart with the tick unchanged: from phase
	 * 0 at tick 5, phase 3 counts 5 down to 0. Phases 2 and 3 stay as they are.
	 */
	public final void reverseAnimPhase(){
		if(animPhase==0){
			animPhase = 3;
		}else if(animPhase==1){
			animPhase = 2;
		}
	}
	
	/**
	 * Ignored while checkFieldNine holds. A new stance restarts the counter; the same stance
	 * during phase 1 or 2 restarts it one step higher, up to drillLevel, so level 2 allows steps
	 * 0, 1 and 2.
	 */
	public final void setStance(byte stance) {
		if( GameCanvas.checkFieldNine() ) return;
		
	    if (this.stance != stance) {
	        this.stance = stance;
	        animPhase = 0;
	        animTick = 0;
	    } else if (this.stance == stance) {
	        if (animPhase == 1 || animPhase == 2) {
	            // Only extend animation if we haven't reached the speed limit
	            if (animStep < GameCore.drillLevel) {
	                animPhase = 0;
	                animTick = 0;
	                animStep++;
	            }
	        }
	    }
	}
	public final byte getStance() { return stance; }

	/**
	 * Horizontal velocity used for air steering in onFrame, negated when moving left.
	 */
	public final static int MOVE_SPEED = 6;
	public final void setMoveInput(boolean left, boolean right) { moveLeft = left; moveRight = right; }
	public final boolean isMovingLeft() { return moveLeft; }
	public final boolean isMovingRight() { return moveRight; }
	
	public final int getPose() { return pose; }

	// 클리어 후 입력 잠금 (state != 0 이면 포즈도 고정)
	public final boolean isLocked() { return state != 0; }
	/**
	 * Locking sets state to 1, which freezes setPose and updatePose's table.
	 */
	public final void setLocked(boolean locked) { state = locked ? 1 : 0; }
	
	/**
	 * Maps sprite 0's animation index to a pose code; an unlisted index leaves the pose unchanged,
	 * and index 33, for example, gives pose 14.
	 */
	public final void updatePose() {
	    // Determine new pose based on animation state
		if(state == 0) {
			switch (getAnimIndex(0)) {
			    case 0:	case 1: pose = 0; break; // Idle
			    case 2: pose = 1; break; // walk	    
			    case 3: case 4: pose = 5; break; // jumping	    
			    case 5: pose = 6; break; // jumping falldown
			    case 6: pose = 4; break; // face-down moving	    
			    case 7: case 8: pose = 2; break; // fall down
			    case 9: pose = 3; break; // hit
			    case 14: case 15: case 16: case 17: pose = 7; break; // falldown ptn
			    case 10: case 11: case 12: case 13:	pose = 8; break; // idal ptn stand Idle
			    case 18: pose = 13; break; //fall down after Idle
			    case 19: case 20: case 21: case 32: case 33: case 34: pose = 14; break; // 응크림 상태
			    case 22: pose = 11; break;
			    case 23: case 24: case 25: pose = 12; break; // 제자리 응크림
			    case 26: case 27: case 28: pose = 16; break; // 대시
			    case 29: pose = 15; break; // levitation 띄우다
			    case 30: pose = 9; break; // 번개 npc 와 맞었을 시 상태
			    case 31: pose = 17; break; // Die
			    case 35: case 36: pose = 18; break; // 방어
			    default: // Keep current pose for movement transitions
			        break;
			}
		}
	    // Handle idle auto-animation
	    if(pose == 0) { // if Idle
	    	idleCount ++;
	    	// On the 81st consecutive idle frame with index 0, the idle variant (frame 1) plays
	    	// and the count restarts.
	    	if(idleCount > 80 && getAnimIndex(0) == 0) { 
				setFrame(0, (byte)1, 0);
				idleCount = 0;
			}	    	
	    }else{
	    	idleCount=0;
	    }
	}

	/**
	 * Inverse of updatePose: each pose code picks its first frame. caller is not read, code 10 or
	 * any unlisted code changes nothing, and pose 16 picks frame 26 plus animStep for steps 0 to
	 * 2.
	 */
	public final void setPose(byte newPose, int caller) {
		if(state == 0) {
			switch(newPose) {
		    case 0: setFrame(0, (byte)0, 0);  pose = 0; break; // Idle
		    case 1: setFrame(0, (byte)2, 0);  pose = 1; break; // walk
		    case 2: setFrame(0, (byte)7, 0);  pose = 2; break; // fall down
		    case 3: setFrame(0, (byte)9, 0);  pose = 3; break; // hit
		    case 4: setFrame(0, (byte)6, 0);  pose = 4; break; // falldown moving
		    case 5: setFrame(0, (byte)3, 0);  pose = 5; break; // jumping
		    case 6: setFrame(0, (byte)5, 0);  pose = 6; break; // jumping falldown
		    case 7: setFrame(0, (byte)14, 0); pose = 7; break; // falldown ptn
		    case 8: setFrame(0, (byte)10, 0); pose = 8; break; // idal ptn stand Idle
		    case 9: setFrame(0, (byte)30, 0); pose = 9; break; // 번개 npc 와 맞었을 시 상태
		    case 11: setFrame(0, (byte)22, 0); pose = 11; break;
		    case 12: setFrame(0, (byte)23, 0); pose = 12; break; // 제자리 응크림
		    case 13: setFrame(0, (byte)18, 0); pose = 13; break; // fall down after Idle
		    case 14: setFrame(0, (byte)19, 0); pose = 14; break; // 응크림
		    case 15: setFrame(0, (byte)29, 0); pose = 15; break; // levitation 띄우다	
		    case 16: 
		    	switch (animStep) {
		    	case 0: setFrame(0, (byte)26, 0); pose = 16; break; //대쉬
			    case 1: setFrame(0, (byte)27, 0); pose = 16; break; //대쉬
			    case 2: setFrame(0, (byte)28, 0); pose = 16; break; //대쉬
			    default: 
			    	break;
		    	}
		    	break;
		    case 17: setFrame(0, (byte)31, 0); pose = 17; break; // Die
		    case 18: setFrame(0, (byte)35, 0); pose = 18; break; // 방어
			}
		}
	}

	
}
