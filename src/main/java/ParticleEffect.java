/*
 * Plays an Animation sprite action frame by frame and, separately, runs bursts of falling coloured
 * square particles. setSpriteType picks the shared animation, setAction restarts it, and each draw
 * method renders the current frame and may step it through advanceFrame, which sets finished on
 * the call that completes a loop. The particle side needs the three-argument constructor:
 * spawnParticles fills an idle burst, updateParticles moves it each tick and drawParticles paints
 * it using the colour ramp and the age-indexed size table.
 */
import javax.microedition.lcdui.Graphics;

public final class ParticleEffect
{

  /**
   * Leaves sizes, particles and colors null, so only the sprite methods work on an instance built
   * this way.
   */
  public ParticleEffect()
  {
    posX = 0;
    posY = 230;
    visible = true;
    steps = new int[] {
      1, 2, 3, 4, 4, 3, 2, 1, 1, 1, 
      1, 1
    };
  }

 

  /**
   * Builds an 8-colour ramp and allocates 100 bursts of 10 particles, each particle holding 12
   * ints, one per entry of the size table.
   */
  public ParticleEffect(byte unusedType, int fromColor, int toColor)
  {
    posX = 0;
    posY = 230;
    visible = true;
    steps = new int[] {
      1, 2, 3, 4, 4, 3, 2, 1, 1, 1, 
      1, 1
    };
    colors = buildColorRamp(fromColor, toColor, 8);
    int type = 1;
    effectType = type;
    int valueCount = 0;
    int burstSize = 0;
    int burstCount = 0;
    switch(type)
    {
    case 1:
      sizes = steps;
      valueCount = sizes.length;
      burstSize = 10;
      burstCount = 100;
      break;
    }
    particles = new int[burstCount][burstSize][valueCount];
  }

  /**
   * Restarts the chosen action from its first frame and makes the effect visible again, undoing a
   * hide from drawFrameWithHitBox or drawFrameSimple.
   */
  public final void setAction(short action)
  {
    actionId = action;
    partIndex = 0;
    tickCount = 0;
    finished = false;
    visible = true;
  }

  private int getCurrentFrame()
  {
    return sprite.actionFrames[actionId][partIndex];
  }

  /**
   * A frame stays until the tick count exceeds its delay, so a delay of 2 shows it for 3 calls.
   * Returns true only on the call that wraps past the last frame back to frame 0.
   */
  private boolean advanceFrame()
  {
    tickCount++;
    if(tickCount > sprite.frameDelays[actionId][partIndex])
    {
      partIndex++;
      tickCount = 0;
      if(partIndex >= sprite.actionFrames[actionId].length)
      {
        partIndex = 0;
        return true;
      }
    }
    return false;
  }

  /**
   * True only between the call that finished a loop and the next call that advances.
   */
  public final boolean isFinished()
  {
    return finished;
  }

  public final void drawFrame(Graphics graphics, boolean advance, int x, int y, boolean flipX, boolean unusedFlag)
  {
    // In battle states 2, 13 and 1 nothing is drawn or advanced.
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
      return;
    if(!visible)
      return;
    // When a battle actor is selected and that hero's facing is 3, the frame is mirrored whatever
    // flipX was passed.
    if(BattleScreen.actorIndex != -1 && GameView.heroes[BattleScreen.actorIndex].getFacing() == 3)
      flipX = true;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), x, y, flipX, false);
    if(advance)
    {
      finished = advanceFrame();
    }
  }

  /**
   * Draws like drawFrame, then leaves in hitBox the first collision box of the current part placed
   * in screen coordinates, or null when that part has none.
   */
  public final void drawFrameWithHitBox(Graphics graphics, boolean advance, int x, int y, boolean flipX, boolean unusedFlag, boolean facingBack)
  {
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
    {
      // Unlike drawFrame, these states also hide the effect, and it stays hidden until setAction
      // runs.
      visible = false;
      return;
    }
    hitBox = null;
    if(facingBack)
      flipX = true;
    if(!visible)
      return;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), x, y, flipX, false);
    // The animation also advances whenever no menu is open, even if advance is false.
    if(advance || !GameView.inMenu)
    {
      finished = advanceFrame();
    }
    // The box is taken after advancing, so it belongs to the part index the next draw will show.
    if(Animation.getBoxCount(sprite, actionId, partIndex, 0) > 0)
    {
      hitBox = new int[4];
      boolean flipY = false;
      short box[] = sprite.collisionBoxes[actionId][partIndex][0];
      int placed[] = new int[4];
      // box is x, y, width, height; mirrored around the draw point when flipped
      if(flipX)
        if(flipY)
        {
          placed[0] = (-box[0] - box[2]) + x;
          placed[1] = (-box[1] - box[3]) + y;
          placed[2] = box[2];
          placed[3] = box[3];
        } else
        {
          // Mirroring around the draw point: a box at x offset 5 and width 10 drawn at 100 spans
          // 105 to 115 unflipped and 85 to 95 flipped.
          placed[0] = (-box[0] - box[2]) + x;
          placed[1] = box[1] + y;
          placed[2] = box[2];
          placed[3] = box[3];
        }
      else
      if(flipY)
      {
        placed[0] = box[0] + x;
        placed[1] = (-box[1] - box[3]) + y;
        placed[2] = box[2];
        placed[3] = box[3];
      } else
      {
        placed[0] = box[0] + x;
        placed[1] = box[1] + y;
        placed[2] = box[2];
        placed[3] = box[3];
      }
      hitBox = placed;
    }
  }

  /**
   * Skips the battle-state and visibility checks and always advances; any runtime error, such as
   * an unset sprite or a stale part index, is printed and the frame is skipped.
   */
  public final void drawFrameAt(Graphics graphics, int x, int y, boolean flipX, boolean flipY, boolean unusedFlag)
  {
    try
    {
      Animation.drawFrame(graphics, sprite.images, sprite, sprite.actionFrames[actionId][partIndex], x, y, flipX, flipY);
      finished = advanceFrame();
    }
    catch(RuntimeException runtimeexception)
    {
      runtimeexception.printStackTrace();
      return;
    }
  }

  /**
   * Points the effect at one of GameView's shared animations; types 3, 5, 6, 11, 12, 13 and any
   * unlisted value leave the current sprite unchanged.
   */
  public final void setSpriteType(int type)
  {
    switch(type)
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

  /**
   * Same as drawFrame but never mirrored, and like drawFrameWithHitBox it hides the effect in the
   * blocked battle states.
   */
  public final void drawFrameSimple(Graphics graphics, boolean advance, int x, int y)
  {
    if(BattleScreen.getInstance().getState() == 2 || BattleScreen.getInstance().getState() == 13 || BattleScreen.getInstance().getState() == 1)
    {
      visible = false;
      return;
    }
    if(!visible)
      return;
    Animation.drawFrame(graphics, sprite.images, sprite, getCurrentFrame(), x, y, false, false);
    if(advance)
    {
      finished = advanceFrame();
    }
  }

  /**
   * Advances every active burst by one tick.
   */
  public final void updateParticles()
  {
    switch(effectType)
    {
    case 1:
      for(int j = particles.length - 1; j >= 0; j--)
      {
        // A burst counts as active while its last particle's flag is set, so that particle,
        // handled first, decides when the whole burst stops.
        if(particles[j][particles[j].length - 1][0] == 0)
          continue;
        for(int l = particles[j].length - 1; l >= 0; l--)
        {
          // A start delay of 0 still holds the particle for one tick; it moves only once the delay
          // has gone negative.
          if(particles[j][l][9] >= 0)
          {
            particles[j][l][9]--;
            continue;
          }
          particles[j][l][1] += particles[j][l][3];
          // The fall speed adds to the vertical step and grows by 1 each tick: with dy of -3 the
          // particle moves -3, -2, -1, 0, then downward.
          particles[j][l][2] = (particles[j][l][2] + particles[j][l][4]) + particles[j][l][5];
          particles[j][l][5] += 1;
          particles[j][l][8]++;
          // Age is limited by the particle's value count less one, 11 here, which keeps sizes[age]
          // within its 12 entries. Ending the last particle leaves the loop, which marks the burst
          // idle.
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

  /**
   * Paints every particle of each active burst that is past its start delay; nothing is drawn when
   * enabled is false.
   */
  public final void drawParticles(Graphics graphics, boolean enabled)
  {
    if(!enabled)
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
          int age = particles[i][k][8];
          // Ages 0 to 7 take ramp colours in order; older particles blink between the last two,
          // odd ages using entry 6 and even ages entry 7.
          graphics.setColor(age >= colors.length ? age % 2 != 0 ? colors[colors.length - 2] : colors[colors.length - 1] : colors[age]);
          // Each particle is a square of side sizes[age] centred on its position: at age 3 the
          // side is 4, drawn from x - 2, y - 2.
          graphics.fillRect(particles[i][k][1] - sizes[particles[i][k][8]] / 2, particles[i][k][2] - sizes[particles[i][k][8]] / 2, sizes[particles[i][k][8]], sizes[particles[i][k][8]]);
        }

      }

      break;
    }
  }

  /**
   * Starts one burst at the first idle slot searched from the end; when all 100 are active nothing
   * is spawned.
   */
  public final void spawnParticles(int x, int y, int unusedArg, int speed)
  {
    for(int burst = particles.length - 1; burst >= 0; burst--)
    {
      if(particles[burst][particles[burst].length - 1][0] == 1)
        continue;
      for(int p = particles[burst].length - 1; p >= 0; p--)
      {
        particles[burst][p][0] = 1;
        int baseDy = 0;
        int angle = MathUtil2.randomRange(0, 360);
        // Each particle gets its own speed drawn from the range speed - 1 to speed + 1.
        int particleSpeed = MathUtil2.randomRange(speed - 1, speed + 1);
        particles[burst][p][1] = x;
        particles[burst][p][2] = y;
        // The angle is in degrees, turned into radians x 4096 for the trig; the speed is scaled by
        // the trig value (x 4096) and shifted right by 12. For example, speed 3 at angle 0 gives 3.
        particles[burst][p][3] = (particleSpeed * MathUtil.cos(angle * 25736 / 360)) >> 12;
        // The sine term is subtracted because screen y grows downward, so angles up to 180 degrees
        // send the particle upward.
        particles[burst][p][4] = (baseDy - particleSpeed * MathUtil.sin(angle * 25736 / 360)) >> 12;
        particles[burst][p][5] = 0;
        particles[burst][p][8] = 0;
        particles[burst][p][9] = MathUtil2.randomInt(2);
      }

      // Returns after filling a single burst.
      return;
    }

  }

  /**
   * Splits both 0xRRGGBB colours into channels and steps each channel by one eighth of the
   * difference, with integer division, always producing 8 colours.
   */
  private static int[] buildColorRamp(int fromColor, int toColor, int unusedSteps)
  {
    int fromR = fromColor >> 16;
    int fromG = (fromColor & 0xffff) >> 8;
    int fromB = fromColor & 0xff;
    int toR = toColor >> 16;
    int toG = (toColor & 0xffff) >> 8;
    int toB = toColor & 0xff;
    int rgb[][] = new int[8][3];
    int ramp[] = new int[8];
    rgb[0][0] = fromR;
    rgb[0][1] = fromG;
    rgb[0][2] = fromB;
    ramp[0] = fromColor;
    // Steps truncate toward zero: from red 0 to 255 the step is 255 / 8 = 31, giving 0, 31, 62 up
    // to 186 in entry 6.
    int stepR = (toR - fromR) / rgb.length;
    int stepG = (toG - fromG) / rgb.length;
    int stepB = (toB - fromB) / rgb.length;
    for(int i = 1; i < ramp.length; i++)
    {
      rgb[i][0] = rgb[i - 1][0] + stepR;
      rgb[i][1] = rgb[i - 1][1] + stepG;
      rgb[i][2] = rgb[i - 1][2] + stepB;
      ramp[i] = (rgb[i][0] << 16) + (rgb[i][1] << 8) + rgb[i][2];
    }

    rgb[7][0] = toR;
    rgb[7][1] = toG;
    rgb[7][2] = toB;
    // The last entry is set to the exact target colour, making up for the truncated steps.
    ramp[7] = toColor;
    return ramp;
  }

  public int posX;
  public int posY;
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
