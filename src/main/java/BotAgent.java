/*
 * Drives an automated game character: it picks monsters or players to attack, casts buffs and
 * attack skills, attacks map monsters, and changes zones, while subclasses supply think(). Static
 * lists connect event handlers to the decision code: enqueueTarget fills targetList, trackPlayer
 * fills nearbyPlayers, and each cast rebuilds primaryTargets and secondaryTargets. updateAi is the
 * per-tick routine: it chooses a player or monster through pickTarget or requestMoveToPath, checks
 * hasNearbyThreat and isNearProtectedPlayer, chooses a skill, gathers extra targets inside the
 * skill's range and sends the cast through Client. Zone changes go through travelTo, requestZone,
 * seekNextZone and advanceZone, which share the lastActionTime stamp. resetState takes skillData,
 * hasPartyLeader and the timers from the current character.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public abstract class BotAgent {

    /**
     * Stamped at the end of each cast attempt in updateAi. pickTarget changes zone only after 1000
     * ms without a stamp, and updateAi picks a fresh target once 5000 ms have passed.
     */
    protected long lastTargetTime = 0L;

    /**
     * Limits followPlayer catch-up moves to one per 1500 ms.
     */
    protected long lastSkipTime = 0L;

    /**
     * Limits the automatic use of item 257 to once every 5000 ms.
     */
    protected long lastEventTime = 0L;

    /**
     * Set when updateAi switches the client to target mode 3 for an NPC-named player, so that mode
     * 0 is restored once no player is selected.
     */
    protected boolean hasForcedTarget = false;

    /**
     * Scratch list that pickUpItems clears and refills on every call. It is static, so all agents
     * share it.
     */
    private static ObjectList monsterCandidates = new ObjectList();

    /**
     * Time of the last zone request. requestZone and seekNextZone both stamp it and both check it
     * before sending another request.
     */
    private static long lastActionTime = 0L;

    /**
     * Cleared by resetTimers and by waitForRevive.
     */
    public static boolean reachedGoal;

    /**
     * Copied from the character's canHeal flag in resetState.
     */
    public static boolean hasPartyLeader;

    /**
     * The character's weapon skill, copied in resetState. updateAi casts it when no buff is
     * chosen, and pickTarget uses its maxTargets to cap the crowd count.
     */
    public static Skill skillData;

    /**
     * Special monsters accepted by enqueueTarget. hasNearbyThreat removes dead or reset entries
     * while it scans, and updateAi can switch to one of them when autoSkill is on.
     */
    public static ObjectList targetList = new ObjectList();

    /**
     * Players on team 3, or players whose partyId equals this character's id, as kept by
     * trackPlayer. isNearProtectedPlayer keeps the bot away from them.
     */
    private static ObjectList nearbyPlayers = new ObjectList();

    public static int lastIndex;

    /**
     * True during the 200 ms after waitForRevive showed its message. During that window further
     * calls return at once.
     */
    private static boolean isWaitingRevive = false;

    /**
     * Time waitForRevive last showed its message. It starts at -1 before any message.
     */
    private static long reviveMessageTime = -1L;

    /**
     * Set to -1 by resetState. In stopped mode it is replaced by InputState.findNextSkill when no
     * target is found. Values 157 to 159 make pickTarget take only priority targets.
     */
    public int skillId;

    /**
     * Zone index this agent last requested or chose. travelTo compares it with
     * InputState.currentIndex before walking to a destination.
     */
    public int targetIndex;

    /**
     * Turns on party behaviour: the leader from World.party, the owner check in seekNextZone, and
     * the zone announcement in chat.
     */
    public boolean isActive;

    /**
     * When true, buildFlags returns -1 so every tier is selected, and pickTarget orders candidates
     * by tier and position instead of by crowd score.
     */
    public boolean isStopped;

    /**
     * targetX and targetY hold the character's coordinates as read right after moveToTarget asks
     * for a move. pickTarget sets both to -1 in stopped mode when nothing is found.
     */
    public int targetX;

    public int targetY;

    /**
     * previousX and previousY hold a position saved before a move. After a dodge that finds no new
     * target, updateAi walks back to it.
     */
    private int previousX;

    private int previousY;

    public long savedHealth;

    public long savedMana;

    /**
     * Time of the last resetState call.
     */
    public long startTime;

    /**
     * Cleared by resetState.
     */
    public BotAgent linkedBot;

    /**
     * Monsters for the next cast, and below them the players. updateAi rebuilds both lists on
     * every cast, and dispatchTargets turns them into the character's pathTargets.
     */
    public static ObjectList primaryTargets = new ObjectList();

    public static ObjectList secondaryTargets = new ObjectList();

    /**
     * Packet code set by setMode. applyPenalty acts only for codes 60 and 61.
     */
    private byte mode;

    /**
     * Set by setData. applyPenalty reads from these streams, so setData must have been called
     * before a mode 60 or 61 packet is handled.
     */
    private ByteArrayInputStream inputBuffer;

    private DataInputStream dataStream;

    /**
     * Admits special monsters to targetList. Priority targets skip every check except the
     * duplicate check. Other targets are rejected if their state is 0, if they are tier 3, or if
     * maxHealth equals the base rank, and untiered ones are given a tier or dropped.
     */
    public static void enqueueTarget(Target target) {
        if (!target.isPriority && (target.state == 0 || target.tier == 3 || target.maxHealth == target.getInfo().rank)) {
            return;
        }
        // Tier 1 and tier 2 targets are recognised by their health relative to the base value
        if (!target.isPriority && target.tier == 0) {
            // With rank 50, a maxHealth of 500 gives tier 1 and 5000 gives tier 2. A kind 89
            // monster is tier 2 whatever its health. Any other health is not admitted.
            if (target.maxHealth == 10 * target.getInfo().rank) {
                target.tier = 1;
            } else if (target.maxHealth == 100 * target.getInfo().rank || target.kind == 89) {
                target.tier = 2;
            } else {
                return;
            }
        }
        // A target already in the list is not added again, so each appears once.
        if (targetList.contains(target)) {
            return;
        }
        targetList.addElement(target);
    }

    public static void dequeueTarget(Target target) {
        targetList.removeElement(target);
    }

    public static void clearTargets() {
        targetList.removeAllElements();
    }

    /**
     * Keeps nearbyPlayers in step with a player's current team and party link. The local character
     * itself is never tracked.
     */
    public static void trackPlayer(Player player) {
        if (player == Player.self()) {
            return;
        }
        // A listed player stays only while still on team 3 or still linked by partyId. Otherwise
        // it is removed, and that same call does not add it back.
        if (nearbyPlayers.contains(player)) {
            if (player.team != 3 && player.partyId != Player.self().id) {
                nearbyPlayers.removeElement(player);
            }
            return;
        }
        if (player.team == 3 || player.partyId == Player.self().id) {
            nearbyPlayers.addElement(player);
            // The alert fires only when the player is added and is within 300 units on both axes.
            // This is a square test, not a circular distance.
            if (Notifier.enabled && MathUtil.abs(Player.self().x - player.x) <= 300 && MathUtil.abs(Player.self().y - player.y) <= 300) {
                Notifier.alert();
            }
        }
    }

    public static void clearPlayers() {
        nearbyPlayers.removeAllElements();
    }

    /**
     * Prepares a fresh session: clears skill, zone and link state, records the start time, and
     * takes party and weapon data from the current character.
     */
    public void resetState() {
        skillId = -1;
        targetIndex = -1;
        isStopped = false;
        linkedBot = null;
        savedHealth = Player.self().health;
        savedMana = Player.self().mapId;
        startTime = System.currentTimeMillis();
        isActive = false;
        // A pathIndex of -1 makes the next updateAi tick start walking the configured path through
        // requestMoveToPath, which resets the index to 0.
        Config.pathIndex = -1;
        Config.cycleIndex = 0;
        hasPartyLeader = Player.self().canHeal;
        skillData = Player.self().weapon;
        resetTimers();
    }

    protected void resetTimers() {
        reachedGoal = false;
        Config.lastUpdate = System.currentTimeMillis();
    }

    /**
     * A player counts as down when hp is zero or below, or when its state is 14 or 5. isHostile
     * and the target-gathering loops also exclude state 15.
     */
    protected static boolean isPlayerDown(Player player) {
        if (player.hp > 0 && player.state != 14 && player.state != 5) {
            return false;
        }
        return true;
    }

    protected static boolean isSelfDown() {
        return isPlayerDown(Player.self());
    }

    /**
     * An interrupt ends the sleep early and is swallowed, so callers cannot see that an interrupt
     * happened.
     */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Each call replaces both streams, so reads begin again at the first byte of the new data.
     */
    public final void setData(byte[] data) {
        inputBuffer = new ByteArrayInputStream(data);
        dataStream = new DataInputStream(inputBuffer);
    }

    /**
     * For modes 60 and 61, reads one int id from the stream. If that id is this character's and a
     * weapon is equipped, mp drops by the weapon's damage when mp is strictly greater. For
     * example, mp 120 and damage 30 give 90, while mp 30 stays 30. Each call uses four bytes of
     * the stream. A read failure, such as running out of data, is printed and ignored.
     */
    protected final void applyPenalty() {
        switch (mode) {
            case 60:
            case 61:
                try {
                    if (Player.self().weapon != null && Player.self().id == dataStream.readInt()) {
                        if (Player.self().mp > Player.self().weapon.damage) {
                            Player.self().mp -= Player.self().weapon.damage;
                        }
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Moves the character toward a map, a zone and a spot. A zone of -1 picks the first cycle
     * entry or the next zone, a zone of 0 or more requests that zone, and anything lower leaves
     * the zone alone. A destination coordinate of zero or less skips the final walk.
     */
    protected final void travelTo(int map, int zone, int destX, int destY) {
        // Maps 139 to 148 form a group. Asking to go outside the group while inside it only calls
        // leaveMap, and that is the whole call.
        if ((map < 139 || map > 148) && InputState.mode >= 139 && InputState.mode <= 148) {
            leaveMap();
        } else {
            // On a different map, the trip continues only if InputState.hasSkill accepts the map.
            // If it does not, the call returns, after a short pause when the key is blocked.
            if (InputState.mode != map) {
                if (!InputState.hasSkill(map)) {
                    if (InputState.isBlockedKey(map)) {
                        pause(1L);
                    }
                    return;
                }
                pause(1L);
            }
            if (zone == -1) {
                if (Config.useCycle) {
                    Config.cycleIndex = 0;
                    targetIndex = Config.cycleList[0];
                    requestZone(targetIndex);
                } else {
                    // seekNextZone with -1 treats the current index as the last one, so in forward
                    // mode the next zone is index 0.
                    seekNextZone(zone);
                }
            } else if (zone >= 0) {
                requestZone(zone);
            }
            // Walks to the destination only once the current zone matches targetIndex. Rangers and
            // Knights move to the exact point, and other classes move to the monster found there,
            // if any.
            if (InputState.currentIndex == targetIndex && destX > 0 && destY > 0 && (Player.self().x != destX || Player.self().y != destY)) {
                if (this instanceof Ranger || this instanceof Knight) {
                    Player.moveTo(destX, destY);
                    return;
                }
                moveToTarget(findTargetAt(destX, destY));
            }
        }
    }

    /**
     * Moves away from the map before it is changed. With item 37 or 35 in the inventory the
     * character moves to InputState.lockY in its own column. Otherwise it steps 400 units sideways
     * from player id 13 when that player is within 400 on both axes, then sends a stop.
     */
    protected static void leaveMap() {
        Player me = Player.self();
        if (Player.hasItem(37) || Player.hasItem(35)) {
            Player.moveTo(me.x, InputState.lockY);
        } else {
            Player nearest = World.findPlayerById(13);
            if (nearest != null && Math.abs(nearest.x - me.x) <= 400 && Math.abs(nearest.y - me.y) <= 400) {
                // Steps away on the side with room. A player at x 600 gives a destination of 200,
                // and a player at x 300 gives 700.
                int destX = nearest.x > 400 ? nearest.x - 400 : nearest.x + 400;
                Player.moveTo(destX, nearest.y);
            }
            Client.instance().sendStop();
        }
        long startTime = System.currentTimeMillis();
        // Waits at most 5 ms, and stops waiting early once hp reaches zero.
        while (me.hp > 0 && System.currentTimeMillis() - startTime < 5L) {
            pause(1L);
        }
    }

    /**
     * With wait set, the first call looks for a living party member of class 6. If it finds one it
     * shows a message and returns without resetting. Calls within the next 200 ms also return, and
     * after that the flag is cleared and the reset below runs. Without wait, or with no such
     * member, the reset runs at once.
     */
    protected static void waitForRevive(boolean wait) {
        Player me = Player.self();
        if (wait) {
            if (isWaitingRevive) {
                if (System.currentTimeMillis() - reviveMessageTime < 200L) {
                    return;
                }

                isWaitingRevive = false;
            } else if (Player.hasParty && World.party.size() > 0) {
                for (int i = 0; i < World.party.size(); ++i) {
                    PartyMember member;
                    if ((member = (PartyMember) World.party.elementAt(i)).id != me.id && member.player != null && member.player.hp > 0 && member.player.classInfo.id == 6) {
                        World.showMessage("Chờ hồi sinh!");
                        reviveMessageTime = System.currentTimeMillis();
                        isWaitingRevive = true;
                        return;
                    }
                }
            }
        }

        // The reset clears targetList and reachedGoal, then redraws with Notifier output turned
        // off only for the redraw.
        pause(50L);
        targetList.removeAllElements();
        reachedGoal = false;
        Notifier.suppressOutput = true;
        Renderer.redraw();
        Notifier.suppressOutput = false;
        pause(50L);
    }

    /**
     * Does nothing when already in the zone. Otherwise it needs an anchor: player id 13 not in
     * state 15, which the character walks to until within 22 units. Without that anchor it needs
     * one of six listed map modes and item 37 or 35, and the item slot found goes with the
     * request.
     */
    protected static void requestZone(int targetId) {
        if (InputState.currentIndex != targetId) {
            Player nearest = World.findPlayerById(13);
            int partySlot = -1;
            if (nearest != null && nearest.state != 15) {
                if (Math.abs(nearest.x - Player.self().x) > 22 || Math.abs(nearest.y - Player.self().y) > 22) {
                    Player.moveTo(nearest.x, nearest.y);
                    pause(1L);
                }
            } else {
                if (InputState.mode != 99 && InputState.mode != 103 && InputState.mode != 134 && InputState.mode != 135 && InputState.mode != 136 && InputState.mode != 137) {
                    return;
                }
                // Slot lookup tries item 37 first and item 35 only when 37 is missing. If neither
                // is held, no request is sent.
                if ((partySlot = Player.findItemSlot(37)) < 0 && (partySlot = Player.findItemSlot(35)) < 0) {
                    return;
                }
            }
            if (System.currentTimeMillis() - lastActionTime < 1L) {
                return;
            }
            // partySlot is still -1 when player id 13 was used as the anchor.
            Client.instance().sendSkill(targetId, partySlot);
            InputState.resetInput();
            lastActionTime = System.currentTimeMillis();
            pause(1L);
        }
    }

    /**
     * Chooses and requests the zone after currentSkillId. When this agent is active, an owner name
     * is set and this character is not the owner, it does nothing, so only the owner or a solo
     * agent picks zones.
     */
    protected final void seekNextZone(int currentSkillId) {
        if (isActive && Config.ownerName != null && !Player.self().name.equals(Config.ownerName)) {
        } else {
            World world = World.instance();
            Player nearest = World.findPlayerById(13);
            int partySlot = -1;
            if (nearest != null && nearest.state != 15) {
                if (Math.abs(nearest.x - Player.self().x) > 22 || Math.abs(nearest.y - Player.self().y) > 22) {
                    Player.moveTo(nearest.x, nearest.y);
                    pause(1L);
                }
            } else {
                // If no request can be made here, targetIndex takes the current zone and the stamp
                // is refreshed, so travelTo treats the agent as already in place.
                if (InputState.mode != 99 && InputState.mode != 103 && InputState.mode != 134 && InputState.mode != 135 && InputState.mode != 136 && InputState.mode != 137) {
                    targetIndex = InputState.currentIndex;
                    lastActionTime = System.currentTimeMillis();
                    return;
                }

                if ((partySlot = Player.findItemSlot(37)) < 0 && (partySlot = Player.findItemSlot(35)) < 0) {
                    targetIndex = InputState.currentIndex;
                    lastActionTime = System.currentTimeMillis();
                    return;
                }
            }

            if (System.currentTimeMillis() - lastActionTime < 1L) {
                return;
            }

            Client.instance().sendStop();
            Notifier.reset();
            int nextSkillId = -1;
            // Out-of-range input wraps. A negative index becomes the last entry, and an index of
            // length or more becomes 0.
            if (currentSkillId < 0) {
                currentSkillId = world.distances.length - 1;
            } else if (currentSkillId >= world.distances.length) {
                currentSkillId = 0;
            }

            if (this instanceof Cleric) {
                // Clerics jump to the next multiple of five. With 20 zones, 7 becomes 10 and 17
                // becomes 0.
                nextSkillId = (currentSkillId / 5 + 1) * 5 % world.distances.length;
            } else if (!Player.cycleBackward) {
                nextSkillId = (currentSkillId + 1) % world.distances.length;
            } else {
                // Pick the entry with the smallest value, skipping the current one
                int minDist = -1;
                // Scans every other index once, starting after the current one, and keeps the
                // first smallest value. With distances 5, 2, 2, 9 and current index 1, it checks
                // 2, 3 and 0, then picks 2.
                int i = (currentSkillId + 1) % world.distances.length;

                while (true) {
                    if (i == currentSkillId) {
                        break;
                    }

                    if (minDist == -1 || world.distances[i] < minDist) {
                        nextSkillId = i;
                        minDist = world.distances[i];
                    }

                    i = (i + 1) % world.distances.length;
                }
            }

            Client.instance().sendSkill(nextSkillId, partySlot);
            targetIndex = nextSkillId;
            InputState.resetInput();
            // The party leader announces the chosen index in chat.
            if (isPartyLeader()) {
                Client.instance().sendChat(new StringBuffer("khu ").append(nextSkillId).toString());
            }

            lastActionTime = System.currentTimeMillis();
            pause(1L);
        }
    }

    /**
     * Rejects kind 202 monsters in state 8. A negative kindFilter accepts every other kind, and a
     * kindFilter of 0 or more must match exactly.
     */
    private static boolean isValidTarget(Target target, int kindFilter) {
        if (target.kind == 202 && target.state == 8) {
            return false;
        } else {
            return kindFilter >= 0 && target.kind != kindFilter ? false : true;
        }
    }

    // Whether the tier is selected by the flag bits; a negative mask selects every tier
    private static boolean selectedByFlags(int tier, int flags) {
        // Bit 1 selects tier 0, bit 2 tier 1, bit 4 tier 2 and bit 8 tier 3. For example, flags 6
        // select tiers 1 and 2. buildFlags never sets bit 8.
        if (flags >= 0 && (tier != 0 || (flags & 1) <= 0) && (tier != 1 || (flags & 2) <= 0) && (tier != 2 || (flags & 4) <= 0) && (tier != 3 || (flags & 8) <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Packs the three tier choices into bits 1, 2 and 4. For example, true, false, true gives 5. A
     * stopped agent gets -1, which selects every tier.
     */
    public final int buildFlags(boolean tier0, boolean tier1, boolean tier2) {
        if (isStopped) {
            return -1;
        } else {
            int flags = 0;
            if (tier0) {
                flags |= 1;
            }

            if (tier1) {
                flags |= 2;
            }

            if (tier2) {
                flags |= 4;
            }

            return flags;
        }
    }

    /**
     * True only when the other player is not in state 14, 5 or 15 and one of the listed relations
     * holds. Those relations are: either side on team 3, both on team 1, one on team 4 and the
     * other on team 5, or an id link through partyId or ownerId in either direction.
     */
    protected static boolean isHostile(final Player self, final Player other) {
        if (other.state != 14 && other.state != 5 && other.state != 15 && (other.team == 3 || self.team == 3 || (other.team == 1 && self.team == 1) || (other.team == 5 && self.team == 4) || (other.team == 4 && self.team == 5) || (self.partyId >= 0 && self.partyId == other.id) || (self.ownerId >= 0 && self.ownerId == other.id) || (other.partyId >= 0 && other.partyId == self.id))) {
            return true;
        }
        return false;
    }

    /**
     * Asks to move onto a monster, after replacing known spots with their listed substitutes on
     * maps 35 and 37. If the point cannot be reached, the character's target is cleared.
     */
    protected final void moveToTarget(Target target) {
        if (target == null) {
            return;
        }

        int x = target.x;
        int y = target.y;
        Player me = Player.self();
        // Some spots on these maps cannot be reached directly; use a nearby position instead
        if (InputState.mode != 35) {
            if (InputState.mode == 37) {
                if ((target.x == 876 || target.x == 900) && target.y == 408) {
                    x = 900;
                    y = 432;
                } else if ((target.x == 828 || target.x == 852) && target.y == 360) {
                    x = 852;
                    y = 384;
                } else if ((target.x == 924 || target.x == 876) && target.y == 624) {
                    x = 924;
                    y = 648;
                } else if ((target.x == 732 && target.y == 600) || (target.x == 756 && target.y == 576)) {
                    x = 756;
                    y = 600;
                }
            }
        } else if (target.x == 1428 && target.y == 528) {
            x = 1452;
            y = 552;
        } else if (target.x == 1284 && target.y == 528) {
            x = 1308;
            y = 552;
        } else if (target.x == 1836 && target.y == 648) {
            x = 1812;
            y = 672;
        }

        if (Player.canReach(x, y)) {
            Player.moveTo(x, y);
            // The old targetX and targetY become previousX and previousY before being overwritten.
            previousX = targetX;
            previousY = targetY;
            targetX = me.x;
            targetY = me.y;
            me.target = target;
            pause(1L);
        } else {
            me.target = null;
        }
    }

    /**
     * Walks toward the player, with the Y coordinate passed through InputState.adjustY, and
     * remembers the player as the current target.
     */
    protected static void followPlayer(Player target) {
        if (target != null) {
            Player me = Player.self();
            Player.moveTo(target.x, InputState.adjustY(target.x, target.y));
            me.targetPlayer = target;
            pause(1L);
        }
    }

    /**
     * Builds the character's pathTargets from the cast lists, monsters first and then players. For
     * example, two monsters and one player give three entries, with the player at index 2. When
     * both lists are empty, pathTargets is left unchanged.
     */
    public static void dispatchTargets(MapInfo map) {
        if (primaryTargets.size() > 0 || secondaryTargets.size() > 0) {
            TargetEntry[] entries = new TargetEntry[primaryTargets.size() + secondaryTargets.size()];

            for (int i = 0; i < primaryTargets.size(); ++i) {
                entries[i] = new TargetEntry();
                // mapInfos is indexed from zero while mapId starts at one, hence the minus one.
                entries[i].map = World.mapInfos[map.mapId - 1];
                entries[i].target = (Target) primaryTargets.elementAt(i);
            }

            for (int i = 0; i < secondaryTargets.size(); ++i) {
                entries[i + primaryTargets.size()] = new TargetEntry();
                entries[i + primaryTargets.size()].map = World.mapInfos[map.mapId - 1];
                entries[i + primaryTargets.size()].player = (Player) secondaryTargets.elementAt(i);
            }

            // With more than one entry, the first entry's position is the starting point. The next
            // entries are handed to PathFinder with the character's heading.
            if (entries.length > 1) {
                Point initial = new Point();
                if (entries[0].target != null) {
                    initial = new Point(entries[0].target.drawX, entries[0].target.drawY);
                } else if (entries[0].player != null) {
                    initial = new Point(entries[0].player.x, entries[0].player.y);
                }

                ObjectList points = new ObjectList();

                for (int i = 1; i < entries.length; ++i) {
                    if (entries[i].target != null) {
                        points.addElement(new Point(entries[i].target.drawX, entries[i].target.drawY));
                    } else if (entries[i].player != null) {
                        points.addElement(new Point(entries[i].player.x, entries[i].player.y));
                    }

                    // The break comes after adding a point, so entries 1 to 6 are included: at
                    // most six points besides the start.
                    if (i > 5) {
                        break;
                    }
                }

                PathFinder.findPath(points, initial, Player.self().getHeading());
            }

            Player.self().pathTargets = entries;
        }
    }

    /**
     * The first member of World.party counts as the leader, and only while this agent is active.
     */
    private boolean isPartyLeader() {
        if (isActive && World.party.size() > 0 && ((PartyMember) World.party.firstElement()).id == Player.self().id) {
            return true;
        }
        return false;
    }

    protected final boolean hasOtherLeader() {
        if (isActive && World.party.size() > 0 && ((PartyMember) World.party.firstElement()).id != Player.self().id) {
            return true;
        }
        return false;
    }

    /**
     * Moves to the next zone. With cycling on, it steps through cycleList and wraps around, so
     * index 2 of a three-entry list goes to 0. Otherwise seekNextZone picks the zone after the
     * current one.
     */
    private void advanceZone() {
        if (Config.useCycle) {
            Config.cycleIndex = (Config.cycleIndex + 1) % Config.cycleList.length;
            targetIndex = Config.cycleList[Config.cycleIndex];
            requestZone(targetIndex);
            if (isPartyLeader()) {
                Client.instance().sendChat(new StringBuffer("khu ").append(targetIndex).toString());
            }
        } else {
            seekNextZone(InputState.currentIndex);
        }
    }

    // Whether a tracked target that should be avoided is close to the given point
    private boolean hasNearbyThreat(int flags, int nx, int ny) {
        // Any flags of 4 or more include the tier-2 bit, and then nothing counts as a threat.
        if (flags >= 4) {
            return false;
        }
        for (int i = 0; i < targetList.size(); ++i) {
            Target target;
            // Removes untiered, dead or reset entries while scanning. Decrementing i keeps the
            // entry that moves into this slot from being skipped.
            if ((target = (Target) targetList.elementAt(i)).tier == 0 || target.health <= 0 || target.state == 0) {
                targetList.removeElement(target);
                --i;
                continue;
            }

            boolean isTarget = false;
            // Tier 3 entries are threats to every class except Cleric and Ranger. Other entries
            // are threats when their tier's bit is missing, or when they are priority targets and
            // bits 2 and 4 are not both set. With flags 1, a tier-1 entry 150 by 80 units away
            // counts, because it is inside the 200 by 100 box.
            if (target.tier == 3) {
                if (!(this instanceof Cleric) && !(this instanceof Ranger)) {
                    isTarget = true;
                }
            } else if ((!target.isPriority || (flags & 6) == 6) && (target.tier != 1 || (flags & 2) != 0) && (target.tier != 2 || (flags & 4) != 0)) {
                isTarget = false;
            } else {
                isTarget = true;
            }

            if (isTarget && MathUtil.abs(nx - target.x) <= 200 && MathUtil.abs(ny - target.y) <= 100) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies only when player avoidance is on and the agent is not a Cleric. Any tracked player
     * who is not down and is within 300 units on both axes blocks the point.
     */
    private boolean isNearProtectedPlayer(int nx, int ny) {
        if (Player.avoidPlayers && !(this instanceof Cleric)) {
            for (int i = 0; i < nearbyPlayers.size(); ++i) {
                Player player;
                if (isPlayerDown(player = (Player) nearbyPlayers.elementAt(i))) {
                    continue;
                }

                if (MathUtil.abs(nx - player.x) <= 300 && MathUtil.abs(ny - player.y) <= 300) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the monster nearest the point within a box around it, using the larger of the X and
     * Y gaps as the distance. Monsters in state 0 or 1 are skipped, and on a tie the earlier one
     * is kept.
     */
    protected static Target findTargetAt(int x, int y) {
        Target closest = null;
        Player me = Player.self();
        int left = x - me.halfWidth() - 10;
        int right = x + me.halfWidth() + 10;
        // Classes 0, 1, 3 and 5 get an extra 40 units above the point.
        int top = y - me.halfHeight() - (me.classInfo.id != 0 && me.classInfo.id != 1 && me.classInfo.id != 3 && me.classInfo.id != 5 ? 0 : 40);
        int bottom = y + me.halfHeight();
        // The box never reaches more than 30 units below the point. A halfHeight of 50 would give
        // y plus 50, so it is cut to y plus 30.
        if (bottom > y + 30) {
            bottom = y + 30;
        }

        int minDistance = -1;
        for (int i = 0; i < World.targets.size(); ++i) {
            Target candidate;
            int diffX;
            int diffY;
            int dist;
            if ((diffX = Math.abs(x - (candidate = (Target) World.targets.elementAt(i)).drawX)) > (diffY = Math.abs(y - candidate.drawY))) {
                dist = diffX;
            } else {
                dist = diffY;
            }

            if (left <= candidate.drawX && candidate.drawX <= right && top <= candidate.drawY && candidate.drawY <= bottom && candidate.state != 0 && candidate.state != 1 && (minDistance == -1 || dist < minDistance)) {
                closest = candidate;
                minDistance = dist;
            }
        }
        return closest;
    }

    /**
     * Walks the configured path as a ring, starting at pathIndex. At the first point that has a
     * monster and no threats, it moves there, selects the monster and leaves pathIndex on that
     * point for the next call. After one full lap with no match it gives up. Callers make sure
     * pathX is not empty, and pathY must be at least as long.
     */
    protected final void requestMoveToPath(int flags, boolean autoAdvance) {
        if (Config.pathIndex < 0 || Config.pathIndex >= Config.pathX.size()) {
            Config.pathIndex = 0;
        }

        int start = Config.pathIndex;
        do {
            int nx = (Integer) Config.pathX.elementAt(Config.pathIndex);
            int ny = (Integer) Config.pathY.elementAt(Config.pathIndex);
            Target target = findTargetAt(nx, ny);
            if (!hasNearbyThreat(flags, nx, ny) && !isNearProtectedPlayer(nx, ny) && target != null && !hasNearbyThreat(flags, target.drawX, target.drawY)) {
                previousX = Player.self().x;
                previousY = Player.self().y;
                Player.moveTo(nx, ny);
                Player.self().target = target;
                Client.instance().sendSelect(target.objectId);
                pause(1L);
                return;
            }

            ++Config.pathIndex;
            // Wrapping past the last point may also change zone, and the lap continues afterward
            // in the new zone's data.
            if (Config.pathIndex == Config.pathX.size()) {
                Config.pathIndex = 0;
                if (Player.autoTarget && autoAdvance) {
                    advanceZone();
                }
            }
        } while (Config.pathIndex != start);
    }

    /**
     * Chooses a monster and moves to it. In path mode it follows the path and returns whatever is
     * at the character's position. Otherwise it filters World.targets by health, state, kind, tier
     * flags, distance from the leader and threats, then ranks what remains.
     */
    protected Target pickTarget(Player me, int kindFilter, int flags, Player leader, boolean autoAdvance) {
        Target fallback = null;
        if (Config.usePathList && Config.pathX.size() > 0) {
            requestMoveToPath(flags, autoAdvance);
            return findTargetAt(me.x, me.y);
        } else {
            int myY = me.y;
            int myX = me.x;
            int fallbackPriority = -1;
            int fallbackDistance = -1;
            int bestPriority = -1;
            ObjectList targets = World.targets;

            for (int i = 0; i < targets.size(); ++i) {
                Target candidate;
                // A leader other than this character limits candidates to 1000 units from the
                // leader.
                if ((candidate = (Target) targets.elementAt(i)) != null && candidate.health > 0 && candidate.state != 0 && candidate.state != 1 && isValidTarget(candidate, kindFilter) && selectedByFlags(candidate.tier, flags) && (leader == null || leader.id == Player.self().id || MathUtil.distance(candidate.x, candidate.y, leader.x, leader.y) <= 1000) && !hasNearbyThreat(flags, candidate.drawX, candidate.drawY) && !isNearProtectedPlayer(candidate.drawX, candidate.drawY)) {
                    if (isStopped) {
                        if (skillId != 157 && skillId != 158 && skillId != 159) {
                            // In stopped mode the lowest tier wins. Ties go to the smaller y, then
                            // the smaller x, which are held in fallbackPriority and
                            // fallbackDistance.
                            if (fallbackPriority == -1 || candidate.tier < bestPriority || candidate.tier == bestPriority && (candidate.y < fallbackPriority || candidate.y == fallbackPriority && candidate.x < fallbackDistance)) {
                                bestPriority = candidate.tier;
                                fallbackPriority = candidate.y;
                                fallbackDistance = candidate.x;
                                fallback = candidate;
                            }
                        } else if (candidate.isPriority) {
                            fallback = candidate;
                            break;
                        }
                    } else if (Config.maxDistance == -1 || MathUtil.distance(Config.originX, Config.originY, candidate.x, candidate.y) <= Config.maxDistance) {
                        ObjectList list = targets;
                        Target center = candidate;
                        int crowd = 0;
                        // The crowd count includes the candidate itself, because it passed the
                        // same filters. Only monsters within 100 by 50 units of its draw position
                        // are counted.
                        for (int j = 0; j < list.size(); j++) {
                            Target other;
                            if ((other = (Target) list.elementAt(j)) != null && other.health > 0 && other.state != 0 && other.state != 1
                                    && isValidTarget(other, kindFilter) && selectedByFlags(other.tier, flags) && MathUtil.abs(other.drawX - center.drawX) <= 100
                                    && MathUtil.abs(other.drawY - center.drawY) <= 50) {
                                crowd++;
                            }
                        }
                        if (BotAgent.skillData != null && crowd > BotAgent.skillData.maxTargets) {
                            crowd = BotAgent.skillData.maxTargets;
                        }
                        // Tier in the high bits, number of targets around it in the low four bits
                        int score = center.tier << 4 | crowd & 0xf;
                        // Ties on score go to the nearer monster: nearer to the leader when the
                        // leader is another player, otherwise nearer to this character.
                        int dist = leader != null && leader.id != Player.self().id ? MathUtil.distance(leader.x, leader.y, candidate.x, candidate.y) : MathUtil.distance(myX, myY, candidate.x, candidate.y);
                        // Tier 2 with 3 nearby scores 35, tier 1 with 15 scores 31, so tier 2
                        // wins. bestPriority starts at -1, so the first candidate with a score of
                        // 0 or more is always taken.
                        if (score > bestPriority || score == bestPriority && dist < fallbackPriority) {
                            bestPriority = score;
                            fallbackPriority = dist;
                            fallback = candidate;
                        }
                    }
                }
            }

            if (fallback != null) {
                moveToTarget(fallback);
                return fallback;
            } else if (System.currentTimeMillis() - lastTargetTime > 1000L && !hasItemToPickUp()) {
                if (isStopped) {
                    int nextSkill;
                    if ((nextSkill = InputState.findNextSkill(InputState.mode)) >= 0) {
                        skillId = nextSkill;
                    }

                    targetX = targetY = -1;
                    pause(5L);
                } else if (autoAdvance && Player.autoTarget) {
                    advanceZone();
                }

                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the first player in World.players order that passes the checks, not the nearest one.
     * Only names that Attributes.isNpc accepts qualify, and they must be on team 1, be linked to
     * this character by partyId, or this character must be below level 15.
     */
    protected final Player findNearbyPlayer(Player me, int flags) {
        for (int i = 0; i < World.players.size(); ++i) {
            Player player;
            if ((player = (Player) World.players.elementAt(i)) != null && !isPlayerDown(player) && !hasNearbyThreat(flags, player.x, player.y) && !isNearProtectedPlayer(player.x, player.y) && !Config.isExcluded(player.name) && Attributes.isNpc(player.name) && (player.team == 1 || player.partyId == me.id || me.level < 15)) {
                return player;
            }
        }

        return null;
    }

    /**
     * Returns the nearest hostile player who is not down inside a box around the character, and
     * stores it as the current player target, which may be null. For classes 0, 1, 3 and 5 the box
     * reaches 40 units further both above and below.
     */
    protected static Player findClosestPlayer(Player me) {
        int y = me.y;
        int x = me.x;
        Player candidate = null;
        Player self = Player.self();
        int left = x - self.halfWidth() - 10;
        int right = x + self.halfWidth() + 10;
        int top = y - self.halfHeight() - (self.classInfo.id != 0 && self.classInfo.id != 1 && self.classInfo.id != 3 && self.classInfo.id != 5 ? 0 : 40);
        int bottom = y + self.halfHeight() + (self.classInfo.id != 0 && self.classInfo.id != 1 && self.classInfo.id != 3 && self.classInfo.id != 5 ? 0 : 40);

        int minDistance = -1;
        for (int i = 0; i < World.players.size(); ++i) {
            Player player = (Player) World.players.elementAt(i);
            int dx = Math.abs(x - player.x);
            int dy = Math.abs(y - player.y);
            int distance = dx > dy ? dx : dy;

            if (left <= player.x && player.x <= right && top <= player.y && player.y <= bottom && !isPlayerDown(player) && isHostile(self, player) && !Config.isExcluded(player.name) && (minDistance == -1 || distance < minDistance)) {
                candidate = player;
                minDistance = distance;
            }
        }
        me.targetPlayer = candidate;
        return candidate;
    }

    /**
     * Runs one decision tick: it picks a player or monster, dodges threats, revives party members,
     * and casts a buff or an attack. The whole tick is skipped while channeling.
     */
    protected final void updateAi(int kindFilter, int nearbyFlags) {
        Player me = Player.self();
        if (!isChanneling()) {
            Player leader = isActive && World.party.size() > 0 ? ((PartyMember) World.party.firstElement()).player : null;
            // Zone changes are allowed when the agent is inactive, when no owner is set, or when
            // this character is the owner and Notifier is silent.
            boolean autoAdvance = !isActive || Config.ownerName == null || me.name.equals(Config.ownerName) && Notifier.isSilent();
            Target target = me.target;
            Player player = me.targetPlayer;
            // With autoLoot on, the current player is kept only if it is not excluded and is
            // NPC-named or hostile. Otherwise findNearbyPlayer is tried first, then
            // findClosestPlayer.
            if (Config.autoLoot && (player == null || Config.isExcluded(player.name) || !Attributes.isNpc(player.name) && !isHostile(me, player)) && (player = findNearbyPlayer(me, nearbyFlags)) == null) {
                player = findClosestPlayer(me);
            }

            boolean isNpcTarget = player != null && Attributes.isNpc(player.name);
            if (player == null && hasForcedTarget) {
                Client.instance().setTargetMode(0);
                hasForcedTarget = false;
            }

            Item item;
            // From level 5, item 257 is used at most every 5000 ms. The stamp is refreshed even
            // when the item is missing.
            if (Config.autoLoot && me.level >= 5 && System.currentTimeMillis() - lastEventTime > 5000L) {
                if ((item = Player.findItem(257)) != null && item.info.id == 257) {
                    Client.instance().useItemById(item.slot);
                }
                lastEventTime = System.currentTimeMillis();
            }

            if (Config.usePathList && Config.pathX.size() > 0 && Config.pathIndex < 0) {
                requestMoveToPath(nearbyFlags, autoAdvance);
            } else {
                boolean dodged = false;
                // A threat near the character or its target causes a 500 ms pause and a message.
                // If a zone change is allowed the tick ends there. Otherwise the target is dropped
                // and dodged is set.
                if (hasNearbyThreat(nearbyFlags, me.x, me.y) || isNearProtectedPlayer(me.x, me.y) || target != null && hasNearbyThreat(nearbyFlags, target.drawX, target.drawY)) {
                    pause(500L);
                    World.showMessage("Né");
                    boolean hasChangedTarget = false;
                    if (Player.autoTarget && autoAdvance) {
                        advanceZone();
                        hasChangedTarget = true;
                    }

                    if (hasChangedTarget) {
                        return;
                    }

                    dodged = true;
                    target = null;
                }

                // A target is picked again when the old one is missing, reset, filtered out, or
                // not attacked for 5000 ms.
                if (target == null || target.state == 0 || !isValidTarget(target, kindFilter) || !selectedByFlags(target.tier, nearbyFlags) || System.currentTimeMillis() - lastTargetTime > 5000L) {
                    target = pickTarget(me, kindFilter, nearbyFlags, leader, autoAdvance);
                }

                if (target == null && dodged && previousX > 0 && previousY > 0) {
                    Player.moveTo(previousX, previousY);
                }

                Skill skill;
                // A class 6 character revives a fallen party member when its revive skill is available
                if (Player.hasParty && World.party.size() > 0 && me.classInfo.id == 6 && me.hp > 0) {
                    for (int i = 0; i < me.skills.size(); ++i) {
                        if ((skill = (Skill) me.skills.elementAt(i)) != null && skill.info.type == 4) {
                            // The inner loop runs when isReady() returns false. Only the first
                            // type-4 skill is considered, because of the break below.
                            if (!skill.isReady()) {
                                for (int j = 0; j < World.party.size(); ++j) {
                                    PartyMember member;
                                    if ((member = (PartyMember) World.party.elementAt(j)).id != me.id && member.player != null && member.player.hp <= 0) {
                                        Player partyPlayer;
                                        // Walks to a fallen member who is more than 50 units away
                                        // on either axis. The revive ends this tick.
                                        if (Math.abs(me.x - (partyPlayer = member.player).x) > 50 || Math.abs(me.y - partyPlayer.y) > 50) {
                                            Player.moveTo(partyPlayer.x, partyPlayer.y);
                                        }

                                        pause(500L);
                                        Client.instance().sendPartyRequest(member.id);
                                        skill.lastUse = System.currentTimeMillis();
                                        skill.pending = true;
                                        me.useSkill(World.skillCodes[skill.info.id], 0);
                                        pause(1L);
                                        return;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }

                // When there is no target, or an untiered target while tier bits 2 or 4 are set,
                // the first special monster whose tier matches those bits takes its place.
                if (Player.autoSkill && !isStopped && (target == null || target.tier == 0 && (nearbyFlags & 6) != 0)) {
                    boolean isPriorityCheck = (nearbyFlags & 2) != 0;
                    boolean isAttackCheck = (nearbyFlags & 4) != 0;

                    for (int i = 0; i < targetList.size(); ++i) {
                        Target threatTarget;
                        if ((threatTarget = (Target) targetList.elementAt(i)).health > 0 && threatTarget.state != 0 && threatTarget.state != 1 && !hasNearbyThreat(nearbyFlags, threatTarget.drawX, threatTarget.drawY) && !isNearProtectedPlayer(threatTarget.drawX, threatTarget.drawY) && isValidTarget(threatTarget, kindFilter) && (isPriorityCheck && threatTarget.tier == 1 || isAttackCheck && threatTarget.tier == 2)) {
                            target = threatTarget;
                            moveToTarget(threatTarget);
                            break;
                        }
                    }
                }

                if (BotAgent.skillData != null) {
                    skill = BotAgent.skillData;
                    // Buffs are searched only when the base skill's isReady() is true, and only
                    // when buffs are on or the agent is a Hunter. A candidate qualifies from 300
                    // ms before its cooldown ends.
                    if (skill.isReady() && (Player.useBuffs || this instanceof Hunter)) {
                        Skill candidate;
                        Effect activeEffect;
                        for (int i = 0; i < me.skills.size(); ++i) {
                            if ((candidate = (Skill) me.skills.elementAt(i)) != null && System.currentTimeMillis() - candidate.lastUse >= candidate.cooldown - 300L) {
                                boolean shouldCast;
                                if (candidate.info.type == 2) {
                                    // Skills 67 to 72 need no mount and auto-mount on. Skill 31
                                    // needs its own switch. With the HP guard on, skill 15 needs
                                    // hp below the guard, for example below 400 with maxHp 1000 at
                                    // 40 percent, and canHeal. Skill 6 needs canHeal.
                                    shouldCast = (me.mount == null && Player.autoMount || candidate.info.id < 67 || candidate.info.id > 72) && (Player.allowSkill31 || candidate.info.id != 31) && (candidate.info.id != 15 || !Player.hpGuard || me.hp < me.maxHp * Player.hpGuardPercent / 100 && me.canHeal) && (candidate.info.id != 6 || me.canHeal);
                                    if (shouldCast) {
                                        int nowSeconds = (int) (System.currentTimeMillis() / 1000L);

                                        // Skip the buff while its effect still lasts at least two seconds
                                        for (int j = 0; j < me.effects.size(); ++j) {
                                            // Remaining time is duration minus the seconds since
                                            // start. A 30 s effect started 25 s ago has 5 left and
                                            // blocks the cast, and one started 29 s ago has 1 left
                                            // and does not. Skill 58 is also blocked by any kind-7
                                            // effect.
                                            if ((activeEffect = (Effect) me.effects.elementAt(j)) != null && (activeEffect.info.code == candidate.info.code || candidate.info.id == 58 && activeEffect.info.kind == 7) && activeEffect.duration - (nowSeconds - activeEffect.startedAt) >= 2) {
                                                shouldCast = false;
                                                break;
                                            }
                                        }
                                    }
                                } else if (candidate.info.type == 3 && target != null && target.tier == 0 && target.health > target.maxHealth / 2) {
                                    shouldCast = !(candidate.info.id == 4 && (!Player.hpGuard || me.hp >= me.maxHp * Player.hpGuardPercent / 100));
                                } else {
                                    // Other types cast only skills 7, 16, 25, 34 and 43, and only
                                    // with a target. An untiered target below half health is
                                    // skipped. Skills 7 and 16 skip frozen targets, 25 and 34 need
                                    // a stunned target, and 43 needs a silenced one.
                                    shouldCast = !(candidate.info.id != 7 && candidate.info.id != 16 && candidate.info.id != 25 && candidate.info.id != 34 && candidate.info.id != 43
                                            || target == null || target.tier == 0 && target.health < target.maxHealth / 2
                                            || (candidate.info.id == 7 || candidate.info.id == 16) && target.isFrozen
                                            || (candidate.info.id == 25 || candidate.info.id == 34) && !target.isStunned
                                            || candidate.info.id == 43 && !target.isSilenced);
                                }

                                if (shouldCast) {
                                    skill = candidate;
                                    pause(500L);
                                    break;
                                }
                            }
                        }
                    }

                    // Type-2 skills are cast with no target list. If the cooldown has not passed,
                    // the skill is only marked pending.
                    if (skill.info.type == 2) {
                        if (System.currentTimeMillis() - skill.lastUse >= skill.cooldown) {
                            skill.lastUse = System.currentTimeMillis();
                            Client.instance().useSkill(skill.info.id);
                            Client.instance().sendAttack();
                            if (!Config.keepItems) {
                                me.useSkill(World.skillCodes[skill.info.id], 0);
                            }
                        } else {
                            skill.pending = true;
                        }
                    } else if (Config.autoLoot && player != null && !isPlayerDown(player) && (isNpcTarget || isHostile(me, player))) {
                        // Walks toward an NPC-named player who is outside the skill's range plus
                        // 30 on either axis, at most once every 1500 ms.
                        if (isNpcTarget && (skill.info.type == 1 || skill.info.type == 3) && (MathUtil.abs(me.x - player.x) > skill.rangeX + 30 || MathUtil.abs(me.y - player.y) > skill.rangeY + 30) && System.currentTimeMillis() - lastSkipTime > 1500L) {
                            followPlayer(player);
                            lastSkipTime = System.currentTimeMillis();
                        }

                        if (isNpcTarget && player.partyId != me.id && player.team != 3) {
                            hasForcedTarget = true;
                            Client.instance().setTargetMode(3);
                        }

                        int radiusX = skill.rangeX;
                        int radiusY = skill.rangeY;
                        primaryTargets.removeAllElements();
                        secondaryTargets.removeAllElements();
                        // The chosen player goes first. Other players and then monsters inside the
                        // skill's box around it are added until the two lists together reach
                        // maxTargets. With maxTargets 3, at most two more join.
                        secondaryTargets.addElement(player);

                        int j;
                        for (j = 0; j < World.players.size() && primaryTargets.size() + secondaryTargets.size() < skill.maxTargets; ++j) {
                            Player potentialTarget;
                            if ((potentialTarget = (Player) World.players.elementAt(j)).hp > 0 && potentialTarget.state != 14 && potentialTarget.state != 5 && potentialTarget.state != 15 && !potentialTarget.equals(player) && (potentialTarget.team == 3 || me.team == 3 || potentialTarget.team == 1 && me.team == 1 || me.partyId >= 0 && me.partyId == potentialTarget.id || me.ownerId >= 0 && me.ownerId == potentialTarget.id || potentialTarget.partyId == me.id) && !Config.isExcluded(potentialTarget.name) && player.x - radiusX <= potentialTarget.x && potentialTarget.x <= player.x + radiusX && player.y - radiusY <= potentialTarget.y && potentialTarget.y <= player.y + radiusY) {
                                secondaryTargets.addElement(potentialTarget);
                            }
                        }

                        Target monster;
                        for (j = 0; j < World.targets.size() && primaryTargets.size() + secondaryTargets.size() < skill.maxTargets; ++j) {
                            if ((monster = (Target) World.targets.elementAt(j)).state != 0 && monster.state != 1 && player.x - radiusX <= monster.drawX && monster.drawX <= player.x + radiusX && player.y - radiusY <= monster.drawY && monster.drawY <= player.y + radiusY && selectedByFlags(monster.tier, nearbyFlags) && (kindFilter == -1 || monster.kind == kindFilter)) {
                                primaryTargets.addElement(monster);
                            }
                        }

                        if (System.currentTimeMillis() - skill.lastUse >= skill.cooldown) {
                            skill.lastUse = System.currentTimeMillis();
                            Client.instance().useSkill(skill.info.id);
                            Client.instance().sendTargets(primaryTargets, secondaryTargets, 2);
                            if (!Config.keepItems) {
                                me.useSkill(World.skillCodes[skill.info.id], 0);
                            }
                        } else {
                            skill.pending = true;
                        }
                    } else {
                        // The monster branch needs a target that matches the kind and tier
                        // filters. Range-limited skills drop a target that is beyond range plus 30
                        // and end the tick, so the next tick picks again.
                        if (target == null || kindFilter != -1 && target.kind != kindFilter || !selectedByFlags(target.tier, nearbyFlags)) {
                            return;
                        }

                        if ((skill.info.type == 1 || skill.info.type == 3) && (MathUtil.abs(me.x - target.x) > skill.rangeX + 30 || MathUtil.abs(me.y - target.y) > skill.rangeY + 30)) {
                            me.target = null;
                            return;
                        }

                        int radiusX = skill.rangeX;
                        int radiusY = skill.rangeY;
                        primaryTargets.removeAllElements();
                        secondaryTargets.removeAllElements();
                        primaryTargets.addElement(target);

                        int j;
                        Target monster;
                        for (j = 0; j < World.targets.size() && primaryTargets.size() + secondaryTargets.size() < skill.maxTargets; ++j) {
                            // Extra monsters are gathered within a fixed 100 by 50 units of the
                            // target. Players are gathered within the skill's own range around the
                            // target's draw position.
                            if ((monster = (Target) World.targets.elementAt(j)).state != 0 && monster.state != 1 && !monster.equals(target) && target.x - 100 <= monster.x && monster.x <= target.x + 100 && target.y - 50 <= monster.y && monster.y <= target.y + 50 && selectedByFlags(monster.tier, nearbyFlags) && (kindFilter == -1 || monster.kind == kindFilter)) {
                                primaryTargets.addElement(monster);
                            }
                        }

                        for (j = 0; j < World.players.size() && primaryTargets.size() + secondaryTargets.size() < skill.maxTargets; ++j) {
                            Player potentialTarget;
                            if ((potentialTarget = (Player) World.players.elementAt(j)).hp > 0 && potentialTarget.state != 14 && potentialTarget.state != 5 && potentialTarget.state != 15 && (potentialTarget.team == 3 || me.team == 3 || potentialTarget.team == 1 && me.team == 1 || me.partyId >= 0 && me.partyId == potentialTarget.id || me.ownerId >= 0 && me.ownerId == potentialTarget.id || potentialTarget.partyId == me.id) && !Config.isExcluded(potentialTarget.name) && target.drawX - radiusX <= potentialTarget.x && potentialTarget.x <= target.drawX + radiusX && target.drawY - radiusY <= potentialTarget.y && potentialTarget.y <= target.drawY + radiusY) {
                                secondaryTargets.addElement(potentialTarget);
                            }
                        }

                        if (System.currentTimeMillis() - skill.lastUse >= skill.cooldown) {
                            skill.lastUse = System.currentTimeMillis();
                            Client.instance().useSkill(skill.info.id);
                            Client.instance().sendTargets(primaryTargets, secondaryTargets, 1);
                            if (!Config.keepItems) {
                                me.useSkill(World.skillCodes[skill.info.id], 0);
                            }
                        } else {
                            skill.pending = true;
                        }
                    }

                    // Stamped after every attempt that reaches this point, including attempts only
                    // marked pending.
                    lastTargetTime = System.currentTimeMillis();
                }

            }
        }
    }

    /**
     * Reports whether any live map monster should be attacked. Clerics and the skipMonsters
     * setting always get false. A negative monsterRange means no distance limit.
     */
    protected boolean hasItemToPickUp() {
        if (!(this instanceof Cleric) && !Config.skipMonsters) {
            Player me = Player.self();
            int maxDistance = Config.monsterRange < 0 ? -1 : Config.monsterRange;

            for (int i = 0; i < World.monsters.size(); ++i) {
                Monster monster;
                // Eligible monsters are: id 218 for class 1, category 19, or a configured kind
                // when there are more than two party members or when the monster can revive and
                // its id is held as an item. The protected-player check uses posX and posY.
                if (!(monster = (Monster) World.monsters.elementAt(i)).dead && (me.classInfo.id == 1 && monster.info.id == 218 || monster.info.category == 19 || Config.isTargetMonsterKind(monster.info) && (Player.countPartyMembers() > 2 || monster.info.canRevive && Player.hasItem(monster.info.id))) && (maxDistance < 0 || MathUtil.distance(me.x, me.y, monster.x, monster.y) < maxDistance) && !isNearProtectedPlayer(monster.posX, monster.posY)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Attacks every eligible map monster in turn, then returns to the starting position and
     * restores the previous target. Here category 19 only eases the party-size rule for configured
     * kinds or itemId.
     */
    protected final void pickUpItems(int itemId) {
        if (!Config.skipMonsters) {
            Player me = Player.self();
            if (!isChanneling()) {
                monsterCandidates.removeAllElements();
                int flags = buildFlags(Player.cycleBackward, Player.skillRangeB, Player.mapLevel);

                for (int i = 0; i < World.monsters.size(); ++i) {
                    Monster monster;
                    if (!(monster = (Monster) World.monsters.elementAt(i)).dead && (me.classInfo.id == 1 && monster.info.id == 218 || (Config.isTargetMonsterKind(monster.info) || monster.info.id == itemId) && (Player.countPartyMembers() > 2 || monster.info.category == 19 || monster.info.canRevive && Player.hasItem(monster.info.id))) && !hasNearbyThreat(flags, monster.x, monster.y) && !isNearProtectedPlayer(monster.x, monster.y) && (Config.monsterRange < 0 || MathUtil.distance(me.x, me.y, monster.x, monster.y) < Config.monsterRange)) {
                        monsterCandidates.addElement(monster);
                    }
                }

                if (monsterCandidates.size() > 0) {
                    int origX = me.x;
                    int origY = me.y;
                    Target backupTarget = me.target;

                    mainLoop:
                    for (int i = 0; i < monsterCandidates.size(); ++i) {
                        pause(500L);

                        Monster monster;
                        Player.moveTo((monster = (Monster) monsterCandidates.elementAt(i)).x, InputState.adjustY(monster.x, monster.y));
                        me.targetMonster = monster;

                        // Up to four attacks; stop everything when a protected player is near or the character died
                        for (int attackCount = 0; attackCount < 4 && monster.state != 2 && !monster.dead; ++attackCount) {
                            Client.instance().sendAttackId(monster.uid);
                            if (Notifier.isBlocked()) {
                                break;
                            }

                            if (isNearProtectedPlayer(me.x, me.y) || me.hp <= 0) {
                                break mainLoop;
                            }
                        }

                        // The monster is marked dead locally after the attempts whatever the
                        // outcome, so later scans skip it. A monster left by the labelled break is
                        // not marked.
                        monster.dead = true;
                        monster.lastKill = System.currentTimeMillis();
                    }

                    pause(500L);
                    Player.moveTo(origX, origY);
                    me.target = backupTarget;
                }
            }
        }
    }

    /**
     * Off map 22 it travels there, where zone -2 leaves the zone alone and -1 coordinates skip the
     * walk. On map 22 a mounted character sends a teleport. Otherwise the first skill with id 67
     * to 72 whose isReady() is false is cast.
     */
    protected final void useTeleportItem() {
        if (InputState.mode != 22) {
            travelTo(22, -2, -1, -1);
        } else {
            Player me;
            if ((me = Player.self()).mount != null) {
                World.sendTeleport(12, 3, 0);
                Notifier.notifyTeleport();
            } else {
                for (int i = 0; i < me.skills.size(); ++i) {
                    Skill skill;
                    if ((skill = (Skill) me.skills.elementAt(i)) != null && !skill.isReady() && skill.info.id >= 67 && skill.info.id <= 72) {
                        Client.instance().useSkill(skill.info.id);
                        Client.instance().sendAttack();
                        Notifier.notifyTeleport();
                        break;
                    }
                }

                pause(200L);
            }
        }
    }

    /**
     * True when the character can heal, is below full hp and has an effect of kind 12. updateAi
     * and pickUpItems do nothing while this holds.
     */
    protected static boolean isChanneling() {
        Player me;
        if ((me = Player.self()).canHeal && me.hp < me.maxHp) {
            for (int i = 0; i < me.effects.size(); ++i) {
                Effect effect;
                if ((effect = (Effect) me.effects.elementAt(i)) != null && effect.info.kind == 12) {
                    return true;
                }
            }
        }

        return false;
    }

    protected abstract void think();

    public String toString() {
        return "";
    }

}
