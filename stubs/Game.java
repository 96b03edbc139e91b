// Stand-in for the game client: the game's part of the example; it lays out a small map and runs one mode on it for a few frames.
public class Game {

    public static void main(String[] args) throws Exception {
        MapInfo map = new MapInfo();
        map.mapId = 1;
        World.mapInfos = new MapInfo[] { map };
        World.instance().distances = new int[3];
        World.skillCodes = new int[1];
        InputState.mode = 1;
        InputState.currentIndex = 0;
        Player me = Player.self();
        me.id = 1;
        me.name = "me";
        me.hp = me.maxHp = 100;
        me.mp = 50;
        me.mapId = 1;
        me.x = 300;
        me.y = 200;
        me.weapon = new Skill();
        me.weapon.info = new Template();
        me.weapon.info.type = 1;
        me.weapon.rangeX = 100;
        me.weapon.rangeY = 50;
        me.weapon.maxTargets = 5;
        me.weapon.damage = 10;
        // The flags select which tiers are fought: plain and tier 1 here
        Player.cycleBackward = true;
        Player.skillRangeB = true;
        for (int i = 1; i <= 3; ++i) {
            Target monster = new Target();
            monster.objectId = i;
            monster.state = 2;
            monster.getInfo().rank = 100;
            monster.health = monster.maxHealth = i == 1 ? 1000 : 100;
            monster.x = monster.drawX = 300 + 20 * i;
            monster.y = monster.drawY = 200;
            World.targets.addElement(monster);
            BotAgent.enqueueTarget(monster);
        }
        Monster coin = new Monster();
        coin.uid = 7;
        coin.info = new Template();
        coin.info.category = 19;
        coin.x = coin.posX = 340;
        coin.y = coin.posY = 220;
        World.monsters.addElement(coin);
        Config.pickKinds.addElement(19);

        BotAgent bot = (BotAgent) Class.forName(args.length > 0 ? args[0] : "Knight").getDeclaredConstructor().newInstance();
        bot.resetState();
        // Server message 60 naming the character
        bot.setMode((byte) 60);
        bot.setData(new byte[] { 0, 0, 0, 1 });
        bot.applyPenalty();
        for (int frame = 0; frame < 3; ++frame) {
            bot.think();
            BotAgent.dispatchTargets(map);
        }
    }
}
