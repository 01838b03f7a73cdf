/*
 * A fighter sprite that lives in a GameScene's world. It keeps life and energy counters clamped
 * between zero and their maxima, and it moves only when the world's isInsideBounds accepts the new
 * position. It also picks up, holds and drops weapon items taken from the world's actors array.
 * collectItem and interactNearby scan the 20 actor slots for an overlapping item. takeItem turns
 * the chosen actor into a held Hazard and empties its slot, and dropItem or releaseItem may
 * respawn it through spawnWeapon before clearHeld. spawnHitEffect and spawnBonus add effects and
 * bombers to the world, while update and draw do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Creature extends GameSprite {
   /**
    * Counter stepped by spawnHitEffect before each effect. It runs 1, 2, 3, 4, 5, 0 and then
    * repeats, and only the values 0 to 3 shift the effect position.
    */
   public int jitterStep;
   /**
    * Horizontal offsets that nudge picks by index. A caller's index outside 0 to 5 is ignored
    * rather than thrown.
    */
   public static final byte[] stepTable = new byte[]{-15, -15, -15, -15, -15, -10};
   public boolean attackConnected;
   public int comboStep;
   public int life;
   public int maxLife;
   public int energy;
   public int maxEnergy;
   /**
    * Raised by addEnergy whenever it actually adds energy. useEnergy and fullEnergy leave it
    * alone, and nothing in this class clears it.
    */
   public boolean energyChanged;
   public byte shakePhase;
   public int stepX;
   public int stepY;
   public byte moveDirection;
   public int hitPause;
   /**
    * Guards heldItem and heldType. hold sets all three together and clearHeld resets them, leaving
    * heldType at -1.
    */
   public boolean hasHeldItem;
   public int heldType;
   public Hazard heldItem;

   /**
    * category is set to 0; item lookups skip category 0.
    */
   public Creature(GameScene scene, SpriteData data) {
      super(scene, data);
      this.jitterStep = 0;
      this.attackConnected = false;
      this.comboStep = 0;
      this.energyChanged = false;
      this.shakePhase = 0;
      // Per-call distances used by move: 8 px sideways and 4 px up or down.
      this.stepX = 8;
      this.stepY = 4;
      this.hitPause = 0;
      this.hasHeldItem = false;
      this.heldType = 0;
      this.heldItem = null;
      this.category = 0;
   }

   public void update() {
   }

   /**
    * Shifts posX by stepTable[index], negated when reversed, and only if the world accepts the new
    * position. For example, index 5 with reversed set gives +10 px, and index 0 without it gives
    * -15 px.
    */
   public final void nudge(int index, boolean reversed) {
      if(index >= 0 && index <= stepTable.length - 1) {
         int step = stepTable[index];
         if(reversed) {
            step = -step;
         }

         if(super.world.isInsideBounds(this, super.posX + step, super.posY)) {
            super.posX += step;
         }

      }
   }

   public void draw(Graphics g) {
   }

   public final boolean isFinished() {
      return super.removalRequested;
   }

   public final boolean isDead() {
      return super.dead;
   }

   /**
    * Sets the body's mirrored flag from isRightOf(target). slide reads the same flag, so a slide
    * after this call uses the matching sign.
    */
   public final void aimAt(Creature target) {
      super.body.mirrored = super.isRightOf(target);
   }

   /**
    * Direction 0 subtracts stepY from posY, 1 adds it, 2 subtracts stepX from posX and 3 adds it.
    * One call therefore moves 4 px vertically or 8 px sideways.
    */
   public final void move(byte direction) {
      int newX = 0;
      int newY = 0;
      switch(direction) {
      case 0:
         newX = super.posX;
         newY = super.posY - this.stepY;
         break;
      case 1:
         newX = super.posX;
         newY = super.posY + this.stepY;
         break;
      case 2:
         newX = super.posX - this.stepX;
         newY = super.posY;
         break;
      case 3:
         newX = super.posX + this.stepX;
         newY = super.posY;
      }

      // The step is all or nothing: if isInsideBounds rejects the target, the sprite stays put
      // rather than moving part of the way to the edge.
      if(super.world.isInsideBounds(this, newX, newY)) {
         super.posX = newX;
         super.posY = newY;
      }

   }

   /**
    * A zero amount or full life is a no-op. Otherwise life rises and is capped, e.g. life 90,
    * maxLife 100 and heal(25) leave 100.
    */
   public final void heal(int amount) {
      if(amount != 0) {
         if(this.life != this.maxLife) {
            this.life += amount;
            if(this.life > this.maxLife) {
               this.life = this.maxLife;
            }
         }
      }
   }

   /**
    * Life is floored at 0, e.g. life 5 and damage(8) give 0. This method does not set the dead
    * flag that isDead reads.
    */
   public final void damage(int amount) {
      this.life -= amount;
      if(this.life < 0) {
         this.life = 0;
      }

   }

   public final void fullHeal() {
      this.life = this.maxLife;
   }

   /**
    * Same cap rule as heal, e.g. energy 40, maxEnergy 50 and addEnergy(30) give 50. energyChanged
    * is set only on this path, so a call at full energy reports no change.
    */
   public final void addEnergy(int amount) {
      if(amount != 0) {
         if(this.energy != this.maxEnergy) {
            this.energy += amount;
            if(this.energy > this.maxEnergy) {
               this.energy = this.maxEnergy;
            }

            this.energyChanged = true;
         }
      }
   }

   /**
    * Floored at 0 like damage, but unlike addEnergy it does not set energyChanged.
    */
   public final void useEnergy(int amount) {
      this.energy -= amount;
      if(this.energy < 0) {
         this.energy = 0;
      }

   }

   public final void fullEnergy() {
      this.energy = this.maxEnergy;
   }

   /**
    * Scans the 20 actor slots in index order and takes the first overlapping item whose vertical
    * distance is under 10. It returns true only when an item was taken, after dropping any item
    * already held.
    */
   public final boolean collectItem() {
      for(int i = 0; i < 20; ++i) {
         GameSprite actor;
         int kind;
         // Only category 1 reaches the switch here. Categories 0, 2 and 3 are filtered out, so
         // bombers are ignored by this method.
         if((actor = super.world.actors[i]) != null && (kind = actor.category) != 0 && kind != 3 && kind != 2) {
            int distance = this.getDistanceY(actor.posY);
            if(this.overlaps(actor) && distance < 10) {
               switch(kind) {
               case 1:
                  // Types 0 to 3 are taken only when the matching GameCanvas flag is true:
                  // debugMode, keyLocked, needsLayout or hasFocus, in that order. Any other type
                  // is always taken.
                  GameCanvas.screenId = super.world.actors[i].type;
                  // screenId is overwritten with the actor's type for every candidate
                  // checked, even when nothing is taken.
                  if(GameCanvas.screenId == 0) {
                     if(GameCanvas.debugMode) {
                        if(this.hasHeldItem) {
                           this.dropItem();
                        }

                        this.takeItem(i);
                        return true;
                     }
                  } else if(GameCanvas.screenId == 1) {
                     if(GameCanvas.keyLocked) {
                        if(this.hasHeldItem) {
                           this.dropItem();
                        }

                        this.takeItem(i);
                        return true;
                     }
                  } else if(GameCanvas.screenId == 2) {
                     if(GameCanvas.needsLayout) {
                        if(this.hasHeldItem) {
                           this.dropItem();
                        }

                        this.takeItem(i);
                        return true;
                     }
                  } else if(GameCanvas.screenId == 3) {
                     if(GameCanvas.hasFocus) {
                        if(this.hasHeldItem) {
                           this.dropItem();
                        }

                        this.takeItem(i);
                        return true;
                     }
                  } else {
                     if(this.hasHeldItem) {
                        this.dropItem();
                     }

                     this.takeItem(i);
                     return true;
                  }
               // A type 0 to 3 item whose flag is off falls through to here, and the scan
               // continues with the next slot.
               default:
                  break;
               }
            }
         }
      }

      return false;
   }

   /**
    * Like collectItem, but a locked item starts the matching purchase (levels 7 to 10) and returns
    * false; bonus items (category 2) not yet collected are collected.
    */
   public final boolean interactNearby() {
      for(int i = 0; i < 20; ++i) {
         GameSprite actor;
         int kind;
         // Category 2 is let through here, unlike in collectItem, so uncollected bombers can be
         // collected.
         if((actor = super.world.actors[i]) != null && (kind = actor.category) != 0 && kind != 3) {
            int distance = this.getDistanceY(actor.posY);
            if(this.overlaps(actor) && distance < 10) {
               switch(kind) {
               case 1:
                  GameCanvas.screenId = super.world.actors[i].type;
                  if(GameCanvas.screenId == 0) {
                     if(!GameCanvas.debugMode) {
                        // Returning here ends the scan at the first locked item, so a later
                        // overlapping item is not considered.
                        SmsPurchase.startPurchase(super.world, 7);
                        return false;
                     }

                     if(this.hasHeldItem) {
                        this.dropItem();
                     }

                     this.takeItem(i);
                     return true;
                  }

                  if(GameCanvas.screenId == 1) {
                     if(!GameCanvas.keyLocked) {
                        SmsPurchase.startPurchase(super.world, 8);
                        return false;
                     }

                     if(this.hasHeldItem) {
                        this.dropItem();
                     }

                     this.takeItem(i);
                     return true;
                  }

                  if(GameCanvas.screenId == 2) {
                     if(!GameCanvas.needsLayout) {
                        SmsPurchase.startPurchase(super.world, 9);
                        return false;
                     }

                     if(this.hasHeldItem) {
                        this.dropItem();
                     }

                     this.takeItem(i);
                     return true;
                  }

                  if(GameCanvas.screenId == 3) {
                     if(!GameCanvas.hasFocus) {
                        SmsPurchase.startPurchase(super.world, 10);
                        return false;
                     }

                     if(this.hasHeldItem) {
                        this.dropItem();
                     }

                     this.takeItem(i);
                     return true;
                  }

                  if(this.hasHeldItem) {
                     this.dropItem();
                  }

                  this.takeItem(i);
                  return true;
               case 2:
                  Bomber bomber;
                  // A bomber already collected drops out of the switch, and the scan goes on to
                  // the next slot.
                  if(!(bomber = (Bomber)actor).collected) {
                     activate(bomber);
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Static helper that only forwards to the bomber's collect; interactNearby calls it for
    * uncollected bombers.
    */
   public static void activate(Bomber bomber) {
      bomber.collect();
   }

   /**
    * Does nothing unless the world allows another bomber. The spawn point is this sprite's
    * position clamped by the tile map.
    */
   public final void spawnBonus(TileMap map) {
      if(super.world.canSpawnBomber()) {
         int x = super.posX;
         int y = super.posY;
         x = map.clampX(x);
         y = map.clampWalkY(y);
         int roll;
         int bomberType;
         // A roll of 25 or less spawns type 1, a roll from 26 to 50 spawns type 0, and anything
         // above 50 spawns nothing.
         if((roll = MathUtil.randomBelow(100)) <= 25) {
            bomberType = 1;
         } else {
            if(roll > 50) {
               return;
            }

            bomberType = 0;
         }

         Bomber bomber = new Bomber(super.world, super.world.itemSprites, bomberType, x, y);
         super.world.addBomber(bomber);
      }
   }

   /**
    * Builds the held Hazard from the actor in slot index, using its type to pick the sprite from
    * playerWeaponSprites, then empties the slot. Both reads of the actor must happen before the
    * slot is set to null.
    */
   public final void takeItem(int index) {
      try {
         this.hold(new Hazard(super.world, super.world.playerWeaponSprites[super.world.actors[index].type], super.world.actors[index].type));
         super.world.actors[index] = null;
         // Resets the combo counter of the world's player, not necessarily this creature's.
         super.world.player.comboStep = 0;
      } catch (Exception ex) {
         // Exceptions are printed and swallowed, so one thrown while building the Hazard leaves
         // the actor slot as it was.
         ex.printStackTrace();
      }

   }

   /**
    * Does nothing when no item is held, so heldType keeps its value then; after a clear it is -1.
    */
   public final void clearHeld() {
      if(this.hasHeldItem) {
         this.hasHeldItem = false;
         this.heldItem = null;
         this.heldType = -1;
      }
   }

   /**
    * Drops always clear the held item; only 30% of drops spawn it back into the world, and only
    * while a weapon slot is free.
    */
   public final void dropItem() {
      if(super.world.canSpawnWeapon() && MathUtil.rollPercent(30)) {
         int x = super.posX;
         int y = super.posY;
         super.world.spawnWeapon(this.heldType, x, y);
      }

      this.clearHeld();
   }

   /**
    * Unlike dropItem, nothing happens at all, not even clearing, when no weapon slot is free.
    */
   public final void releaseItem() {
      if(super.world.canSpawnWeapon()) {
         if(MathUtil.rollPercent(30)) {
            int x = super.posX;
            int y = super.posY;
            super.world.spawnWeapon(this.heldType, x, y);
         }

         this.clearHeld();
      }
   }

   /**
    * A null item is ignored and any current hold stays. The item's position is copied from this
    * sprite only at this moment.
    */
   public final void hold(Hazard item) {
      if(item != null) {
         this.heldItem = item;
         this.heldItem.posX = super.posX;
         this.heldItem.posY = super.posY;
         this.hasHeldItem = true;
         this.heldType = item.type;
      }
   }

   /**
    * Moves posX by distance, negated when the body is mirrored, e.g. slide(6) gives -6 on a
    * mirrored body. If isInsideBounds rejects the target, nothing moves.
    */
   public final void slide(int distance) {
      int offset = distance;
      if(super.body.mirrored) {
         offset = -distance;
      }

      if(super.world.isInsideBounds(this, super.posX + offset, super.posY)) {
         super.posX += offset;
      }

   }

   /**
    * area holds left, top, width and height, and the clamp is inclusive, so x may equal left +
    * width. For example, with area {10, 20, 100, 50}, x 5, y 30 and jitterStep 0, the step becomes
    * 1 and x goes to 11. That is inside the area, so the effect is placed at (11, 30).
    */
   public final void spawnHitEffect(int[] area, int x, int y, int effectKind) {
      // Jitters the position in turn, then clamps it into the given rectangle.
      if(this.jitterStep > 4) {
         this.jitterStep = 0;
      } else {
         ++this.jitterStep;
      }

      if(this.jitterStep == 0) {
         x -= 6;
      } else if(this.jitterStep == 1) {
         x += 6;
      } else if(this.jitterStep == 2) {
         y -= 6;
      } else if(this.jitterStep == 3) {
         y += 6;
      }

      int left = area[0];
      int top = area[1];
      int width = area[2];
      int height = area[3];
      int right = left + width;
      int bottom = top + height;
      if(x < left) {
         x = left;
      }

      if(x > right) {
         x = right;
      }

      if(y < top) {
         y = top;
      }

      if(y > bottom) {
         y = bottom;
      }

      // The index from findFreeEffectSlot is written to directly, and the new Pickup takes this
      // sprite's current mirroring.
      int slot = super.world.findFreeEffectSlot();
      super.world.effects[slot] = new Pickup(super.world, super.world.effectSprites, x, y, effectKind, this.isMirrored());
   }
}
