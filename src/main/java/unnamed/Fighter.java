/*
 * Fighter is the key-driven combatant: handleInput turns key presses into state changes through
 * setState2, update advances the current state's animation and timers on each tick, and draw
 * renders the shadow, body, held item and effect sprites. Attacks run through handleAttackFrame,
 * then tryHitTargets, which uses applyHit and tryHitTarget to damage targets and set hitPause. The
 * methods share state, comboStep, attackConnected, hitPause and charged. Energy moves cost 200,
 * and when energy is short a purchase is started through SmsPurchase instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends Creature {

	// --- Visual effects ---
	public Pickup powerEffect = null;
	public Pickup specialEffect = null;
	public Pickup sparkEffect = null;
	public Pickup chargeEffect = null;

	// --- Combat state flags ---
	public boolean counterHit = false;
	/**
	 * Flipped on each energy or charged hit so that chooseHitEffect alternates between frames 4
	 * and 5.
	 */
	public boolean flipToggle = false;

	// --- Combo counter ---
	public int hitCount = 0;
	public long lastHitTime = 0L;

	public int shownHitCount = 0;

	// --- Power-up state ---
	public boolean charged = false;
	public long chargeStartTime = 0L;

	// --- Constants ---
	private static final byte[] comboSlides = {4, 4, 16, 3, 2, 1};
	/**
	 * Indexed by body step in state 8 while counterHit is false; eleven entries cover body steps 0
	 * to 10.
	 */
	private static final byte[] guardSlides = {0, 0, 0, 30, 25, 20, 15, 5, 2, 1, 0};
	/**
	 * A positive value passed to slide() is applied to this fighter and the negated value to
	 * targets in tryHitTargets, so these entries act as recoil per body step.
	 */
	public static final byte[] kickSlides = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 0, 0, 3, 3, 3};
	/**
	 * Indexed by body step in state 11; its 31 entries cover body steps 0 to 30.
	 */
	public static final byte[] jumpSlides = {15, 15, 15, 15, 15, 15, 15, 10, 10, 5, 5, 15, 15, 15, 15, 15, 15, 15, 10, 10, 5, 5, 0, 15, 15, 15, 15, 15, 15, 15, 15};

	/**
	 * Life and energy start from the scene's savedHealth and savedEnergy rather than from the
	 * maxima.
	 */
	public Fighter(GameScene gameScene, SpriteData aSpriteData) {
		super(gameScene, aSpriteData);

		// Initialize effect sprites
		this.powerEffect = new Pickup(gameScene, gameScene.effectSprites, 0, 0, 0, false);
		this.sparkEffect = new Pickup(gameScene, gameScene.effectSprites, 0, 0, 1, false);
		this.specialEffect = new Pickup(gameScene, gameScene.bombSprites, 0, 0, 9, false);
		this.chargeEffect = new Pickup(gameScene, gameScene.fireSprites, 0, 0, 10, false);

		// Set health and energy
		this.maxLife = 1000;
		this.life = gameScene.savedHealth;
		this.maxEnergy = 1800;
		this.energy = gameScene.savedEnergy;

		// Start in idle state
		setState2((byte) 0);
	}

	/**
	 * Break and return act the same inside the switch because nothing follows it; each case either
	 * advances its animation or waits for a timer or effect, then calls setState2 for the next
	 * state.
	 */
	public final void update() {
		// Advances the state machine; exceptions are only logged
		try {
			int lBodyStep = getBodyStep();
			boolean lMirrored = isMirrored();

			// Decay power-up if held too long
			if (this.charged && Clock.now() - this.chargeStartTime > 30000L) {
				this.charged = false;
			}

			// Clear cooldown timer after delay
			if (this.timerActive && Clock.now() - this.timerStart > 1500L) {
				this.timerActive = false;
			}

			// Reset combo count if stale
			if (Clock.now() - this.lastHitTime > 1000L) {
				this.hitCount = 0;
			}

			switch (this.state) {
				// Idle keeps the combo chain for 800 ms after the state began, so a new state 4
				// attack within that time continues the chain.
				case 0:
					this.advanceBody();
					if (Clock.now() - this.stateTime > 800L) {
						this.attackConnected = false;
						this.comboStep = 0;
					} else {
						return;
					}
					break;
				// Walking resets the chain after the same 800 ms but, unlike idle, goes on to
				// advance and move every update.
				case 1:
					if (Clock.now() - this.stateTime > 800L) {
						this.attackConnected = false;
						this.comboStep = 0;
					}
					this.advanceBody();
					// Walking moves by moveDirection, which handleInput sets from the held key.
					this.move(this.moveDirection);
					break;
				case 2:
					// Dropping to zero life while hit-stunned switches to the fall state and ends
					// this case, so no later branch can stand the fighter back up.
					if (this.life <= 0) {
						this.setState2((byte) 5);
						break;
					}
					// While charged, hit stun has no shake and no minimum time; it ends as soon as
					// the animation ends.
					if (this.charged) {
						if (this.advanceBodyOrEnd()) {
							this.setState2((byte) 0);
						} else {
							return;
						}
					} else {
						// Toggling shakePhase each update flips drawOffsetX between -1 and 1, giving the hit
						// shake through the draw offset.
						this.shakePhase ^= 1;
						if (this.shakePhase == 0) {
							this.drawOffsetX = -1;
						} else if (this.shakePhase == 1) {
							this.drawOffsetX = 1;
						}

						// Because the && short-circuits, advanceBodyOrEnd is not called during the
						// first 400 ms, so the stun animation holds still for that time.
						if (Clock.now() - this.stateTime > 400L && this.advanceBodyOrEnd()) {
							this.setState2((byte) 0);
							break;
						}
						return;
					}
					break;
				// These states each play their animation once; states 15, 16 and 17 follow attacks
				// 9, 10 and 11.
				case 3:
				case 7:
				case 15:
				case 16:
				case 17:
					if (this.advanceBodyOrEnd()) {
						if (this.state == 15) {
							if (!GameCanvas.lost) {
								// After a purchase is started the state stays 15, so this check
								// repeats on later updates.
								SmsPurchase.startPurchase(this.world, 4);
								break;
							}
							this.setState2((byte) 0);
						} else if (this.state == 16) {
							if (!GameCanvas.paused) {
								SmsPurchase.startPurchase(this.world, 5);
								break;
							}
							this.setState2((byte) 0);
						} else {
							this.setState2((byte) 0);
						}
						break;
					}
					return;
				case 4:
					// While hitPause is positive, handleAttackFrame only counts it down, and this
					// case returns before any recoil or animation step.
					this.handleAttackFrame(lBodyStep);
					if (this.hitPause == 0) {
						// Only the fourth chain step (comboStep 3) without a held item pays a
						// recoil from comboSlides.
						if (!this.hasHeldItem && this.comboStep == 3) {
							// For example, at body step 2 the fighter slides by 16.
							this.slide(comboSlides[lBodyStep]);
						}
						if (this.advanceBodyOrEnd()) {
							this.setState2((byte) 0);
							break;
						}
						return;
					}
					return;
				// The fall applies nudge on each body step, then the fighter lies in state 6.
				case 5:
					this.nudge(lBodyStep, lMirrored);
					if (this.advanceBodyOrEnd()) {
						this.setState2((byte) 6);
					} else {
						return;
					}
					break;
				case 6:
					// After 1000 ms lying, zero life ends the run through the result screen or
					// purchase 2; otherwise the fighter rises in state 7.
					if (Clock.now() - this.stateTime > 1000L) {
						if (this.life <= 0) {
							if (GameCanvas.soundLoaded) {
								this.world.loadResultImage(false);
								this.world.subState = 4;
							} else {
								SmsPurchase.startPurchase(this.world, 2);
							}
						} else {
							this.setState2((byte) 7);
						}
						// The timer starts in both branches; in the zero-life branch the state
						// stays 6.
						this.startTimer(Clock.now());
					} else {
						return;
					}
					break;
				case 8:
					this.handleAttackFrame(lBodyStep);
					if (this.hitPause == 0) {
						// Once a state 8 hit has landed, counterHit stops further recoil for the
						// rest of that attack.
						if (!this.counterHit) {
							this.slide(guardSlides[lBodyStep]);
						}
						if (this.advanceBodyOrEnd()) {
							this.setState2((byte) 0);
						} else {
							return;
						}
					} else {
						return;
					}
					break;
				case 9:
					// Attack 9 has no hitPause gate, so its animation keeps advancing while
					// hitPause counts down.
					this.handleAttackFrame(lBodyStep);
					if (this.advanceBodyOrEnd()) {
						this.setState2((byte) 15);
					} else {
						return;
					}
					break;
				case 10:
					this.handleAttackFrame(lBodyStep);
					// Unlike the other attacks, the kick recoil is applied on every update of
					// state 10, not only when hitPause reaches zero.
					this.slide(kickSlides[lBodyStep]);
					if (this.advanceBodyOrEnd()) {
						this.setState2((byte) 16);
					} else {
						return;
					}
					break;
				case 11:
					this.handleAttackFrame(lBodyStep);
					if (this.hitPause == 0) {
						// Body steps 8 and 19 toggle mirroring, which also drives mirroring of
						// the held item when drawn.
						if (lBodyStep == 8 || lBodyStep == 19) {
							this.toggleMirrored();
						}
						// The slide follows the toggled mirroring, since toggleMirrored runs first
						// on steps 8 and 19.
						this.slide(jumpSlides[lBodyStep]);
						if (this.advanceBodyOrEnd()) {
							this.setState2((byte) 17);
						} else {
							return;
						}
					} else {
						return;
					}
					break;
				case 12:
					// States 12, 13 and 14 play the power effect to its end before starting attacks
					// 9, 10 and 11.
					if (this.powerEffect.isComplete()) {
						this.setState2((byte) 9);
					} else {
						return;
					}
					break;
				case 13:
					if (this.powerEffect.isComplete()) {
						this.setState2((byte) 10);
					} else {
						return;
					}
					break;
				case 14:
					if (this.powerEffect.isComplete()) {
						this.setState2((byte) 11);
					} else {
						return;
					}
					break;
				case 18:
					// The charge only takes effect once the special effect has fully played, and
					// its 30000 ms run from that moment.
					if (this.specialEffect.isComplete()) {
						this.charged = true;
						this.chargeStartTime = Clock.now();
						this.setState2((byte) 0);
					} else {
						return;
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While hitPause is positive the frame is held and no hit test runs, giving the pause set by
	 * tryHitTarget.
	 */
	private void handleAttackFrame(int aBodyStep) {
		if (this.hitPause > 0) {
			--this.hitPause;
			return;
		}
		// The held item's hit box is used only in state 4, matching the lUseItem choice in
		// tryHitTargets.
		FrameCursor attackBody = null;
		if (this.hasHeldItem && this.state == 4) {
			attackBody = this.heldItem.body;
		} else {
			attackBody = this.body;
		}
		// A zero-width or zero-height hit box means the frame cannot hit, and attackConnected keeps its
		// previous value.
		boolean lHasHitbox = attackBody.getHitWidth() != 0 && attackBody.getHitHeight() != 0;
		if (lHasHitbox) {
			this.attackConnected = this.tryHitTargets(aBodyStep);
		}
		// For example, three plain attacks that connect on their last frame raise comboStep to 3,
		// so the next setState2(4) picks frame 8 and getAttackDamage gives 20; after that step
		// comboStep wraps to 0, and a miss or a held item resets it.
		if (!this.hasHeldItem && this.attackConnected) {
			if (this.isBodyOnLastFrame()) {
				if (this.comboStep < 3) {
					++this.comboStep;
				} else {
					this.comboStep = 0;
				}
			}
		} else {
			this.comboStep = 0;
		}
	}

	/**
	 * Every live enemy is tested, so one swing can hit several targets; the result is true if any
	 * hit box overlapped, blocked hits included.
	 */
	private boolean tryHitTargets(int aBodyStep) {
		try {
			int lActorCount = this.world.actors.length;
			boolean lHitSomething = false;
			boolean lCostApplied = false;
			for (int lIndex = 0; lIndex < lActorCount; ++lIndex) {
				Actor lTarget;
				if (this.world.isLiveEnemy(lIndex) && !(lTarget = (Actor) this.world.actors[lIndex]).isUntouchable()) {
					int lDistance = this.getDistanceY(lTarget.posY);
					// A held item strikes in place of the fighter during a plain attack
					boolean lUseItem = this.hasHeldItem && this.state == 4;
					GameSprite lAttacker;
					if (lUseItem) {
						lAttacker = this.heldItem;
					} else {
						lAttacker = this;
					}
					int[] lHitBox = lAttacker.getHitBox();
					int[] lSolidBox = lTarget.getSolidBox();
					// A hit needs both box overlap and a vertical distance under 10 between the
					// fighter and the target.
					if (GameCanvas.collides(lHitBox, lSolidBox) && lDistance < 10) {
						lHitSomething = true;
						boolean lEnergyAttack = this.isEnergyAttack();
						// A kicking target blocks anything but a kick
						boolean lBlocked = false;
						// Energy attacks never call tryBlock, so only plain and item attacks can
						// be blocked.
						if (!lEnergyAttack && lTarget.tryBlock()) {
							lBlocked = true;
						}
						// For example, a hit box {100, 40, 20, 10} gives an effect centre of 110,
						// 45.
						int lCenterX = lHitBox[0] + (lHitBox[2] >> 1);
						int lCenterY = lHitBox[1] + (lHitBox[3] >> 1);
						int lEffectFrame = this.chooseHitEffect(lEnergyAttack);
						if (lUseItem) {
							lEffectFrame = this.heldItem.getHitEffect();
							if (lBlocked) {
								lEffectFrame = 2;
							}
						}
						this.spawnHitEffect(lSolidBox, lCenterX, lCenterY, lEffectFrame);
						// Targets of type 3 are never turned toward the fighter, and tryHitTarget
						// never knocks them down.
						if (lTarget.type != 3) {
							lTarget.aimAt(this);
						}
						// A blocked hit deals no damage and adds nothing to hitCount; it only
						// pauses the fighter and pushes the target back by 5.
						if (lBlocked) {
							this.hitPause = 2;
							lTarget.slide(-5);
						} else {
							int lDamage = this.getAttackDamage(lEnergyAttack);
							if (lUseItem) {
								lDamage = this.heldItem.getDamage();
							}
							// For example, 20 damage becomes 30 while charged, and 15 becomes 22
							// because 15 >> 1 is 7.
							if (this.charged) {
								lDamage += lDamage >> 1;
							}
							this.applyHit(lTarget, lDamage, lEnergyAttack);
							boolean lKnockedDown;
							if (lUseItem) {
								this.hitPause = 2;
								// With an item, the item's canHit decides the knockdown, and the
								// item's state is raised once per target hit.
								lKnockedDown = this.heldItem.canHit(lTarget);
								this.heldItem.state++;
							} else {
								lKnockedDown = this.tryHitTarget(lTarget, aBodyStep, lEnergyAttack);
							}
							if (lKnockedDown) {
								lTarget.setState((byte) 5);
							} else {
								lTarget.setState((byte) 2);
								int lComboPush;
								if ((lComboPush = this.getComboPush()) > 0) {
									// lCostApplied makes the fighter recoil only once per call,
									// even when the same swing pushes several targets.
									if (!lCostApplied) {
										this.slide(lComboPush);
										lCostApplied = true;
									}
									lTarget.slide(-lComboPush);
								}
							}
							++this.hitCount;
							this.lastHitTime = Clock.now();
						}
					}
				}
			}
			return lHitSomething;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Draws the fighter, its held item and the active effects. */
	public final void draw(Graphics aGraphics) {
		try {
			TileMap lStage;
			// Adding drawOffsetX and drawOffsetY shifts the sprite by the shake offset; the shadow subtracts
			// them again so it stays still.
			int lDrawX = (lStage = this.world.stage).viewX + this.posX - lStage.scrollX + this.drawOffsetX;
			int lDrawY = lStage.viewY + this.posY - lStage.scrollY + this.drawOffsetY;
			FrameCursor lBody = this.body;
			int lShadowX = lDrawX - this.drawOffsetX;
			int lShadowY = lDrawY - this.drawOffsetY;
			// Blink while the timer runs
			if (this.timerActive) {
				this.blinkPhase ^= 1;
			} else {
				this.blinkPhase = 0;
			}

			// blinkPhase flips on each draw while the timer runs, so the fighter, the item and the
			// effects are drawn only on every other frame.
			if (this.blinkPhase == 0) {
				aGraphics.drawImage(this.world.shadowImage0, lShadowX, lShadowY, 3);
				lBody.draw(aGraphics, lDrawX, lDrawY);
				// The held item is synced to the fighter's position, mirroring and state frame on
				// each draw, but only in states 0 to 4.
				if (this.hasHeldItem && this.isStanding()) {
					this.heldItem.posX = this.posX;
					this.heldItem.posY = this.posY;
					this.heldItem.body.mirrored = this.isMirrored();
					this.heldItem.body.setFrameAt(this.state, this.getBodyStep());
					this.heldItem.draw(aGraphics, lDrawX, lDrawY);
				}

				// Each power state draws its effect at a fixed offset from the fighter's draw
				// point.
				if (this.state == 12 || this.state == 13 || this.state == 14) {
					switch (this.state - 12) {
						case 0:
							this.powerEffect.body.draw(aGraphics, lDrawX - 0, lDrawY - 45);
							break;
						case 1:
							this.powerEffect.body.draw(aGraphics, lDrawX - 13, lDrawY - 53);
							break;
						case 2:
							this.powerEffect.body.draw(aGraphics, lDrawX - -11, lDrawY - 35);
					}
				}

				if (this.state == 8) {
					this.sparkEffect.body.setFrameAt(1, this.getBodyStep());
					this.sparkEffect.body.mirrored = lBody.mirrored;
					this.sparkEffect.body.draw(aGraphics, lDrawX, lDrawY);
				}

				if (this.state == 11) {
					this.sparkEffect.body.setFrameAt(6, this.getBodyStep());
					this.sparkEffect.body.mirrored = lBody.mirrored;
					this.sparkEffect.body.draw(aGraphics, lDrawX, lDrawY);
				}

				if (this.state == 18) {
					this.specialEffect.body.draw(aGraphics, lDrawX, lDrawY);
				}

				if (this.charged) {
					// The charge effect is advanced here, so its animation rate follows draw calls
					// rather than update.
					this.chargeEffect.body.advance();
					this.chargeEffect.body.draw(aGraphics, lDrawX + 5, lDrawY);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reacts to the keys for the current state. */
	public final void handleInput() {
		switch (this.state) {
			case 0:
			case 1:
				if (this.state == 1) {
					// In state 1, releasing key 4 stops walking only while mirrored and key 8 only
					// while not; if either key was released, the checks for keys 1 and 2 are
					// skipped.
					if (Input.wasReleased(4)) {
						if (this.body.mirrored) {
							this.setState2((byte) 0);
							return;
						}
					} else if (Input.wasReleased(8)) {
						if (!this.body.mirrored) {
							this.setState2((byte) 0);
							return;
						}
					} else {
						if (Input.wasReleased(1) || Input.wasReleased(2)) {
							this.setState2((byte) 0);
							return;
						}

					}
				}

				// Pressing the key that matches the facing starts state 8; pressing the other one
				// ends the chain for this update, so turning waits for a later update.
				if (Input.wasPressed(4)) {
					if (this.body.mirrored) {
						this.setState2((byte) 8);
						return;
					}
				} else if (Input.wasPressed(8)) {
					if (!this.body.mirrored) {
						this.setState2((byte) 8);
						return;
					}
				} else if (Input.wasPressed(262144)) {
					// If interactNearby returns true, state 3 replaces the plain attack.
					if (this.interactNearby()) {
						this.setState2((byte) 3);
						return;
					}

					this.setState2((byte) 4);
					return;
				} else if (Input.wasPressed(16)) {
					// powerEffect restarts at frame 0 so that update waits for a full play before
					// attack 9 begins.
					if (this.energy >= 200) {
						this.useEnergy(200);
						this.setState2((byte) 12);
						this.powerEffect.body.setFrame(0);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
						return;
					}
				} else if (Input.wasPressed(16384)) {
					// Unless GameCanvas.muted is set, this key starts purchase 6 instead of the
					// charge.
					if (!GameCanvas.muted) {
						SmsPurchase.startPurchase(this.world, 6);
						return;
					}

					// With a charge already running and enough energy, the press does nothing.
					if (!this.charged && this.energy >= 200) {
						this.setState2((byte) 18);
						this.useEnergy(200);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
						return;
					}
				} else if (Input.isKeyDown(4)) {
					// The first press only turns the fighter; walking starts on a later update
					// while the key is held.
					if (!this.body.mirrored) {
						this.body.mirrored = true;
						return;
					}

					// moveDirection is read by move in the state 1 case of update; keys 4, 8, 1
					// and 2 give 2, 3, 0 and 1.
					this.moveDirection = 2;
					if (this.state == 0) {
						this.setState2((byte) 1);
						return;
					}
				} else if (Input.isKeyDown(8)) {
					if (this.body.mirrored) {
						this.body.mirrored = false;
						return;
					}

					this.moveDirection = 3;
					if (this.state == 0) {
						this.setState2((byte) 1);
						return;
					}
				} else if (Input.isKeyDown(1)) {
					this.moveDirection = 0;
					if (this.state == 0) {
						this.setState2((byte) 1);
						return;
					}
				} else if (Input.isKeyDown(2)) {
					this.moveDirection = 1;
					if (this.state == 0) {
						this.setState2((byte) 1);
						return;
					}
				}
				break;
			// During hit stun, only the two energy moves can interrupt.
			case 2:
				if (Input.wasPressed(16)) {
					if (this.energy >= 200) {
						this.useEnergy(200);
						this.setState2((byte) 12);
						this.powerEffect.body.setFrame(0);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
						return;
					}
				} else if (Input.wasPressed(16384)) {
					if (!GameCanvas.muted) {
						SmsPurchase.startPurchase(this.world, 6);
						return;
					}

					if (!this.charged && this.energy >= 200) {
						this.setState2((byte) 18);
						this.useEnergy(200);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
					}
				}

				break;
			// In state 15, key 16 chains through state 13 into attack 10 when GameCanvas.lost is
			// set and energy is at least 200.
			case 15:
				if (Input.wasPressed(16)) {
					if (!GameCanvas.lost) {
						SmsPurchase.startPurchase(this.world, 4);
						return;
					}

					if (this.energy >= 200 && GameCanvas.lost) {
						this.useEnergy(200);
						this.setState2((byte) 13);
						this.powerEffect.body.setFrame(0);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
						return;
					}
				}
				break;
			// In state 16 the same key chains through state 14 into attack 11 when
			// GameCanvas.paused is set.
			case 16:
				if (Input.wasPressed(16)) {
					if (!GameCanvas.paused) {
						SmsPurchase.startPurchase(this.world, 5);
						return;
					}

					if (this.energy >= 200 && GameCanvas.paused) {
						this.useEnergy(200);
						this.setState2((byte) 14);
						this.powerEffect.body.setFrame(0);
						return;
					}

					if (this.energy < 200) {
						SmsPurchase.startPurchase(this.world, 1);
						return;
					}
				}
		}

	}

	/** Switches to a new state and picks its animation. */
	public final void setState2(byte aNewState) {
		// hitPause is cleared on every state change, so a pause never carries into the next state.
		try {
			super.applyState(aNewState);
			this.hitPause = 0;
			// Falling, rising and the three energy attacks drop any held item before their frames
			// are chosen.
			if (this.hasHeldItem && (aNewState == 5 || aNewState == 6 || aNewState == 7 || aNewState == 9 || aNewState == 10 || aNewState == 11)) {
				this.dropItem();
			}

			// Only states 2, 3, 5, 6, 7 and 18 reset the combo chain; idle, walking and the attack
			// states keep it.
			if (aNewState != 11 && aNewState != 9 && aNewState != 10 && aNewState != 8 && aNewState != 4 && aNewState != 0 && aNewState != 15 && aNewState != 16 && aNewState != 17 && aNewState != 12 && aNewState != 13 && aNewState != 14 && aNewState != 1) {
				this.comboStep = 0;
				this.attackConnected = false;
			}

			if (aNewState == 8) {
				this.counterHit = false;
			}

			// The frame depends on comboStep, so handleAttackFrame must update comboStep before
			// update calls setState2(4).
			if (aNewState == 4) {
				if (this.hasHeldItem) {
					this.body.setFrame(4);
				} else if (this.comboStep == 0) {
					this.body.setFrame(5);
				} else if (this.comboStep == 1) {
					this.body.setFrame(6);
				} else if (this.comboStep == 2) {
					this.body.setFrame(7);
				} else if (this.comboStep == 3) {
					this.body.setFrame(8);
				}
			} else if (aNewState == 0) {
				if (this.hasHeldItem) {
					this.body.setFrame(13);
				} else {
					this.body.setFrame(0);
				}
			} else if (aNewState == 1) {
				if (this.hasHeldItem) {
					this.body.setFrame(14);
				} else {
					this.body.setFrame(1);
				}
			} else if (aNewState == 2) {
				if (this.hasHeldItem) {
					this.body.setFrame(15);
				} else {
					this.body.setFrame(2);
				}
			} else if (aNewState == 3) {
				this.body.setFrame(3);
			} else if (aNewState == 5) {
				this.body.setFrame(9);
			} else if (aNewState == 6) {
				this.body.setFrame(10);
			} else if (aNewState == 7) {
				this.body.setFrame(11);
			} else if (aNewState == 8) {
				this.body.setFrame(12);
			} else if (aNewState == 9) {
				this.body.setFrame(16);
			} else if (aNewState == 10) {
				this.body.setFrame(17);
			} else if (aNewState == 11) {
				this.body.setFrame(18);
			} else if (aNewState == 12) {
				this.body.setFrame(19);
			} else if (aNewState == 13) {
				this.body.setFrame(20);
			} else if (aNewState == 14) {
				this.body.setFrame(21);
			} else if (aNewState == 15) {
				this.body.setFrame(22);
			} else if (aNewState == 16) {
				this.body.setFrame(23);
			} else if (aNewState == 17) {
				this.body.setFrame(24);
			} else if (aNewState == 18) {
				this.body.setFrame(25);
				this.specialEffect.body.setFrame(0);
			}

			// resetFrame runs after setFrame, so each new state starts its animation from the
			// beginning.
			this.body.resetFrame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True in the states where a held item is drawn with the fighter. */
	private boolean isStanding() {
		if (this.state != 0 && this.state != 1 && this.state != 2 && this.state != 3 && this.state != 4) {
			return false;
		}
		return true;
	}

	/** True during the three energy attacks. */
	public final boolean isEnergyAttack() {
		if (this.state != 9 && this.state != 10 && this.state != 11) {
			return false;
		}
		return true;
	}

	/** Picks the hit effect frame, alternating for energy or charged hits. */
	private int chooseHitEffect(boolean aEnergyAttack) {
		// For example, successive energy hits give frames 4, 5, 4 and so on, while plain uncharged
		// hits always give 2.
		if (!aEnergyAttack && !this.charged) {
			return 2;
		}
		this.flipToggle = !this.flipToggle;
		return this.flipToggle ? 4 : 5;
	}

	/** Base damage of the current attack. */
	private int getAttackDamage(boolean aEnergyAttack) {
		// State 8 and combo steps 0 to 2 give 15, the fourth combo step gives 20 and energy
		// attacks give 30.
		int lDamage = 0;
		if (aEnergyAttack) {
			lDamage = 30;
		} else {
			lDamage = this.state == 4 && this.comboStep == 3 ? 20 : 15;
		}
		return lDamage;
	}

	/** Damages the target, adds to the score and, unless an energy attack, to the energy. */
	private void applyHit(Actor target, int damage, boolean energyAttack) {
		target.damage(damage);
		// Coins rise by the final damage, including the charged bonus.
		this.world.coins += damage;
		if (!energyAttack) {
			this.addEnergy(damage);
		}
	}

	/** Takes damage and gains twice as much energy. */
	public final void takeHit(int aDamage) {
		// For example, taking 50 damage adds 100 energy.
		this.damage(aDamage);
		this.addEnergy(aDamage << 1);
	}

	/** Sets the hit pause and tells whether the hit knocks the target down. */
	private boolean tryHitTarget(Actor target, int bodyStep, boolean energyAttack) {
		// For type 3 targets hitPause is left as it was.
		if (target.type == 3) {
			return false;
		} else if (energyAttack) {
			// Attack 11 knocks down only for body steps above 19.
			if (this.state == 11 && bodyStep > 19) {
				this.hitPause = 2;
				return true;
			} else {
				this.hitPause = 1;
				return false;
			}
		} else if (this.state == 4 && this.comboStep == 3) {
			this.hitPause = 1;
			return true;
		} else if (this.state == 8) {
			this.hitPause = 2;
			this.counterHit = true;
			return true;
		} else {
			this.hitPause = 1;
			return false;
		}
	}

	/** Push distance for a hit that does not knock down. */
	private int getComboPush() {
		// An item hit pushes by 5 in any state; a plain state 4 hit pushes by 3 except on the
		// fourth combo step, which knocks down instead.
		if (this.hasHeldItem) {
			return 5;
		}
		return this.state == 4 && this.comboStep != 3 ? 3 : 0;
	}

	public final boolean canAct() {
		// Even in these states the fighter cannot act while the timer started in state 6 is
		// running.
		return (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 4 || this.state == 8) && !this.timerActive;
	}

	/** True while a power effect plays. */
	public final boolean isEffectState() {
		if (this.state != 12 && this.state != 18 && this.state != 13 && this.state != 14) {
			return false;
		}
		return true;
	}

}
