import javax.microedition.lcdui.Graphics;

public final class ParticleEffect
{

  public ParticleEffect()
  {
    frameIndex = 0;
    timeLimit = 230;
    visible = true;
    int ai[] = {
      1, 1, 2, 3, 2, 1, 1, 1, 1, 1, 
      1, 1, 1
    };
    steps = new int[] {
      1, 2, 3, 4, 4, 3, 2, 1, 1, 1, 
      1, 1
    };
  }

 

  public ParticleEffect(byte byte0, int i, int j)
  {
    frameIndex = 0;
    timeLimit = 230;
    visible = true;
    int ai[] = {
      1, 1, 2, 3, 2, 1, 1, 1, 1, 1, 
      1, 1, 1
    };
    steps = new int[] {
      1, 2, 3, 4, 4, 3, 2, 1, 1, 1, 
      1, 1
    };
    colors = buildColorRamp(i, j, 8);
    int l = 1;
    effectType = l;
    int k = 0;
    int i1 = 0;
    int j1 = 0;
    switch(l)
    {
    case 1:
      sizes = steps;
      k = sizes.length;
      i1 = 10;
      j1 = 100;
      break;
    }
    // Allocated as 100 bursts of 10 particles with 12 ints each, because the int count comes from
    // the length of the step table. Only indices 0 to 5, 8 and 9 are used.
    particles = new int[j1][i1][k];
  }

  public final void setAction(short word0)
  {
    actionId = word0;
    partIndex = 0;
    tickCount = 0;
    finished = false;
    visible = true;
  }

  private int getCurrentFrame()
  {
    return sprite.actionFrames[actionId][partIndex];
  }

  private boolean advanceFrame()
  {
    tickCount++;
    // A frame stays up for its delay plus one tick before the next part shows.
    if(tickCount > sprite.frameDelays[actionId][partIndex])
    {
      partIndex++;
      tickCount = 0;
      // This returns true once per loop, when the action wraps back to part 0.
      if(partIndex >= sprite.actionFrames[actionId].length)
      {
        partIndex = 0;
        return true;
      }
    }
    return false;
  }

  public final boolean isFinished()
  {
    return finished;
  }

  public final void drawFrame(Graphics graphics, boolean flag, int i, int j, boolean flag1, boolean flag2)
  {
    // Nothing is drawn or advanced in battle states 1, 2 or 13.
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
      return;
    if(!visible)
      return;
    if(BattleScreen.actorIndex != -1 && GameView.heroes[BattleScreen.actorIndex].getFacing() == 3)
      flag1 = true;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), i, j, flag1, false);
    if(flag)
    {
      finished = advanceFrame();
    }
  }

  public final void drawFrameWithHitBox(Graphics graphics, boolean flag, int i, int j, boolean flag1, boolean flag2, boolean flag3)
  {
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
    {
      visible = false;
      return;
    }
    // The hit box is cleared every call, so a frame with no box leaves it null.
    hitBox = null;
    if(flag3)
      flag1 = true;
    if(!visible)
      return;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), i, j, flag1, false);
    // The animation also advances whenever no menu is open, even if the flag is false.
    if(flag || !GameView.inMenu)
    {
      finished = advanceFrame();
    }
    if(Animation.getBoxCount(sprite, actionId, partIndex, 0) > 0)
    {
      hitBox = new int[4];
      int k = 0;
      boolean flag4 = flag1;
      int l = j;
      int i1 = i;
      short word0 = partIndex;
      short word1 = actionId;
      // This is always false, so only the horizontal mirror branches can run.
      boolean flag5 = k != 0;
      short aword0[] = sprite.collisionBoxes[word1][word0][0];
      int ai[] = new int[4];
      // box is x, y, width, height; mirrored around the draw point when flipped
      if(flag4)
        if(flag5)
        {
          // Mirroring puts the box on the other side of the draw point: -(x + width) + drawX.
          ai[0] = (-aword0[0] - aword0[2]) + i1;
          ai[1] = (-aword0[1] - aword0[3]) + l;
          ai[2] = aword0[2];
          ai[3] = aword0[3];
        } else
        {
          ai[0] = (-aword0[0] - aword0[2]) + i1;
          ai[1] = aword0[1] + l;
          ai[2] = aword0[2];
          ai[3] = aword0[3];
        }
      else
      if(flag5)
      {
        ai[0] = aword0[0] + i1;
        ai[1] = (-aword0[1] - aword0[3]) + l;
        ai[2] = aword0[2];
        ai[3] = aword0[3];
      } else
      {
        ai[0] = aword0[0] + i1;
        ai[1] = aword0[1] + l;
        ai[2] = aword0[2];
        ai[3] = aword0[3];
      }
      hitBox = ai;
    }
  }

  public final void drawFrameAt(Graphics graphics, int i, int j, boolean flag, boolean flag1, boolean flag2)
  {
    try
    {
      Animation.drawFrame(graphics, sprite.images, sprite, sprite.actionFrames[actionId][partIndex], i, j, flag, flag1);
      finished = advanceFrame();
    }
    catch(RuntimeException runtimeexception)
    {
      runtimeexception.printStackTrace();
      return;
    }
  }

  public final void setSpriteType(int i)
  {
    // Types 3, 5, 6, 11, 12 and 13 leave the current sprite unchanged.
    switch(i)
    {
    case 0:
      sprite = GameView.bloodAni;
      break;

    case 1:
      sprite = GameView.daji1Ani;
      break;

    case 2:
      sprite = GameView.fireuiAni;
      break;

    case 3:
      break;

    case 4:
      sprite = GameView.jiaxueAni;
      break;

    case 5:
      break;

    case 6:
      break;

    case 7:
      sprite = GameView.huanAni;
      break;

    case 8:
      sprite = GameView.daoguangAni;
      break;

    case 9:
      sprite = GameView.roleBingAni;
      break;

    case 10:
      sprite = GameView.qigongdanAni;
      break;

    case 11:
      break;

    case 12:
      break;

    case 13:
      break;

    case 14:
      sprite = GameView.daji2Ani;
      break;

    case 15:
      sprite = GameView.lilianqiuAni;
      break;
    }
  }

  public final void drawFrameSimple(Graphics graphics, boolean flag, int i, int j)
  {
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
    {
      visible = false;
      return;
    }
    if(!visible)
      return;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), i, j, false, false);
    if(flag)
    {
      finished = advanceFrame();
    }
  }

  public final void updateParticles()
  {
    switch(effectType)
    {
    case 1:
      for(int j = particles.length - 1; j >= 0; j--)
      {
        // The last particle of a burst is the burst's active flag. A burst is skipped only when
        // that particle has gone inactive, even if earlier ones are still running.
        if(particles[j][particles[j].length - 1][0] == 0)
          continue;
        for(int l = particles[j].length - 1; l >= 0; l--)
        {
          // A non-negative start delay holds the particle still for that many ticks. The delay
          // from spawn is 0 or more, so every particle waits at least one tick.
          if(particles[j][l][9] >= 0)
          {
            particles[j][l][9]--;
            continue;
          }
          particles[j][l][1] += particles[j][l][3];
          // The vertical move adds the launch speed plus a fall speed that grows by 1 each tick,
          // which bends the path down like gravity.
          particles[j][l][2] = (particles[j][l][2] + particles[j][l][4]) + particles[j][l][5];
          particles[j][l][5] += 1;
          particles[j][l][8]++;
          // Age 11 is the last value that can index the 12-entry size table, so that age ends the
          // particle. The break then stops updating the lower-index particles of this burst on
          // this tick.
          if(particles[j][l][8] >= particles[j][l].length - 1)
          {
            particles[j][l][0] = 0;
            break;
          }
        }

      }

      break;
    }
  }

  public final void drawParticles(Graphics graphics, boolean flag)
  {
    if(!flag)
      return;
    switch(effectType)
    {
    case 1:
      for(int i = particles.length - 1; i >= 0; i--)
      {
        if(particles[i][particles[i].length - 1][0] == 0)
          continue;
        for(int k = particles[i].length - 1; k >= 0; k--)
        {
          if(particles[i][k][9] >= 0)
            continue;
          int l = particles[i][k][8];
          // Ages past the end of the colour ramp alternate between its last two colours. While age
          // stays below 11, the ramp lookup is the branch that is taken.
          graphics.setColor(l >= colors.length ? l % 2 != 0 ? colors[colors.length - 2] : colors[colors.length - 1] : colors[l]);
          // The square is centred on the particle, and its side comes from the size table at the
          // particle's age.
          graphics.fillRect(particles[i][k][1] - sizes[particles[i][k][8]] / 2, particles[i][k][2] - sizes[particles[i][k][8]] / 2, sizes[particles[i][k][8]], sizes[particles[i][k][8]]);
        }

      }

      break;
    }
  }

  public final void spawnParticles(int i, int j, int k, int l)
  {
    // Only the first burst whose last particle is inactive is filled. If all 100 bursts are
    // active, nothing is spawned.
    for(int i1 = particles.length - 1; i1 >= 0; i1--)
    {
      if(particles[i1][particles[i1].length - 1][0] == 1)
        continue;
      for(int j1 = particles[i1].length - 1; j1 >= 0; j1--)
      {
        particles[i1][j1][0] = 1;
        int k1 = 0;
        int l1 = MathUtil2.randomRange(0, 360);
        int i2 = MathUtil2.randomRange(l - 1, l + 1);
        particles[i1][j1][1] = i;
        particles[i1][j1][2] = j;
        // The angle is in degrees, turned into radians x 4096 for the trig; the speed is scaled by
        // the trig value (x 4096) and shifted right by 12. For example, speed 3 at angle 0 gives 3.
        particles[i1][j1][3] = (i2 * MathUtil.cos(l1 * 25736 / 360)) >> 12;
        particles[i1][j1][4] = (k1 - i2 * MathUtil.sin(l1 * 25736 / 360)) >> 12;
        particles[i1][j1][5] = 0;
        particles[i1][j1][8] = 0;
        particles[i1][j1][9] = MathUtil2.randomInt(2);
      }

      return;
    }

  }

  /**
   * This builds an 8-step linear ramp between two 0xRRGGBB colours. Entry 7 is forced to the exact
   * end colour so that integer division cannot leave it short.
   */
  private static int[] buildColorRamp(int i, int j, int k)
  {
    int l = i >> 16;
    int i1 = (i & 0xffff) >> 8;
    int j1 = i & 0xff;
    int k1 = j >> 16;
    int l1 = (j & 0xffff) >> 8;
    int i2 = j & 0xff;
    int ai[][] = new int[8][3];
    int ai1[] = new int[8];
    ai[0][0] = l;
    ai[0][1] = i1;
    ai[0][2] = j1;
    ai1[0] = i;
    // The step is divided by 8, not 7, and truncates. For red 0 to 255 the step is 31, and entries
    // 1 to 6 run 31 to 186.
    int j2 = (k1 - l) / ai.length;
    int k2 = (l1 - i1) / ai.length;
    int l2 = (i2 - j1) / ai.length;
    for(int i3 = 1; i3 < ai1.length; i3++)
    {
      ai[i3][0] = ai[i3 - 1][0] + j2;
      ai[i3][1] = ai[i3 - 1][1] + k2;
      ai[i3][2] = ai[i3 - 1][2] + l2;
      ai1[i3] = (ai[i3][0] << 16) + (ai[i3][1] << 8) + ai[i3][2];
    }

    ai[7][0] = k1;
    ai[7][1] = l1;
    ai[7][2] = i2;
    ai1[7] = j;
    return ai1;
  }

  public int frameIndex;
  public int timeLimit;
  public Animation sprite;
  public short partIndex;
  public boolean visible;
  public int hitBox[];
  private short actionId;
  short tickCount;
  public boolean finished;
  private int effectType;
  private int sizes[];
  // per particle: [0] active, [1] x, [2] y, [3] dx, [4] dy, [5] fall speed, [8] age, [9] start delay
  private int particles[][][];
  private int colors[];
  private int steps[];
}
