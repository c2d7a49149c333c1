/*
 * Builds and sends client messages over one Connection, one method per message kind. Each method
 * creates a Packet tagged with a fixed number, writes its fields in a set order through the
 * packet's writer, hands it to the stored Connection and usually calls cleanup afterwards. A
 * shared instance is kept by getInstance and dropped by clears. setSender must be called before
 * any send method, because every one of them that gets past its early returns calls sender.send.
 * Several in-game methods check GameState.sendDisabled first and send nothing while it is set.
 */
package unnamed;

import c.Static;
import game.coreLG.GameState;
import game.coreLG.MathUtil;
import game.coreLG.BoardState;

import java.io.IOException;

public final class PacketSender {

    /**
     * Connection that every packet goes through; it is null until setSender runs, and being
     * package-private it can also be assigned by other classes in this package.
     */
    Connection sender;
    /**
     * Shared instance, created on the first getInstance call and discarded by clears.
     */
    private static PacketSender instance;

    static {
        // Runs once when the class is initialized, before any instance exists; cinitclone is
        // called right after.
        Static.regClass(42);
        cinitclone();
    }

    /**
     * Public, so instances besides the shared one can be created; each starts with no sender.
     */
    public PacketSender(){
        
    }
    
    /**
     * Must be called before any send method, otherwise sender is null and the first send call
     * throws a NullPointerException.
     */
    public void setSender(Connection c) {
        this.sender = c;
    }

    public static PacketSender getInstance() {
        // Lazy creation: the instance is built on the first call and reused after that until
        // clears resets it to null, after which a fresh one is built and needs setSender again.
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public void sendLogin(String name, String pass, String version) {
        Packet myPacket;

        myPacket = new Packet(1);
        // The send sits inside the try, so if any writeUTF throws, nothing is sent and cleanup is
        // skipped; the log line below runs either way.
        try {
            // Fields go name, pass, version, and the receiver must read them in that order.
            myPacket.writer().writeUTF(name);
            myPacket.writer().writeUTF(pass);
            myPacket.writer().writeUTF(version);
            sender.send(myPacket);
            myPacket.cleanup();
            myPacket = null;

        } catch (IOException e) {

        }

        MathUtil.log("SendM_LOGIN");

    }

    public void sendPing() {
        // No payload; the packet number alone is sent.
        Packet myPacket = new Packet(6);
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendRequestBoardList(byte boardId) {
        Packet myPacket = new Packet(7);

        // Unlike sendLogin, a write failure is ignored here and the packet is still sent after the
        // catch, possibly without its field.
        try {
            myPacket.writer().writeByte(boardId);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
        MathUtil.log("SendM RequestBoardList BID: " + boardId);
    }

    public void sendTargetInfo(byte boardid , byte target, String info) {
        Packet myPacket = new Packet(8);
        try{
            // Order is board id, target, then the info string.
            myPacket.writer().writeByte(boardid);
            myPacket.writer().writeByte(target);
            myPacket.writer().writeUTF(info);
        } catch (IOException e) {

        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendMessage(String message) {
        Packet myPacket = new Packet(54);
        try {
            myPacket.writer().writeUTF(message);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendLeaveBoard() {
        Packet myPacket = new Packet(15);
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
        MathUtil.log("GUI MESSAGE: LEAVE BOARD");
    }

    public void sendReady(boolean ready) {
        Packet myPacket = new Packet(16);
        try {
            myPacket.writer().writeBoolean(ready);
        } catch (IOException e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendBoardId(int id) {
        Packet myPacket = new Packet(19);
        try {
            myPacket.writer().writeInt(id);
        } catch (IOException e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendName(String name) {
        Packet myPacket = new Packet(18);
        try {
            myPacket.writer().writeUTF(name);
        } catch (IOException e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendChatMessage(String chatString) {

        Packet myPacket = new Packet(9);
        try {
            myPacket.writer().writeUTF(chatString);
        } catch (IOException e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendKick(int id) {
        Packet myPacket = new Packet(11);
        try {
            myPacket.writer().writeInt(id);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
        MathUtil.log("SendM Kick: ID"+id);
    }

    public void sendStartGame() {
        Packet myPacket = new Packet(28);
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;

    }

    public void sendSetTeam(int value) {
        Packet myPacket = new Packet(31);
        try {
            myPacket.writer().writeByte(value);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendSetMode(int value) {
        Packet myPacket = new Packet(30);
        try {
            myPacket.writer().writeByte(value);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendRoomName(String str) {
        Packet myPacket = new Packet(35);
        try {
            myPacket.writer().writeUTF(str);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendCancel() {
        Packet myPacket = new Packet(29);
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendPassword(String str) {
        Packet myPacket = new Packet(36);
        try {
            myPacket.writer().writeUTF(str);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendSetMap(int value) {
        Packet myPacket = new Packet(32);
        try {
            myPacket.writer().writeInt(value);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendSetLimit(int value) {
        Packet myPacket = new Packet(33);
        try {
            myPacket.writer().writeInt(value);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    /**
     * Order is the int id, then the name string.
     */
    public void sendIdAndName(int id, String name) {
        Packet myPacket = new Packet(5);
        try {
            myPacket.writer().writeInt(id);
            myPacket.writer().writeUTF(name);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendSkipShot(byte mode) {
        Packet myPacket = new Packet(58);
        try {
            myPacket.writer().writeByte(mode);
        } catch (IOException ex) {
        }
        sender.send(myPacket);
        myPacket = null;
    }

    public void sendRequestState() {
        Packet myPacket = new Packet(44);
        sender.send(myPacket);
        myPacket = null;
    }

    public void sendRequestExit() {
        Packet myPacket = new Packet(20);
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    /**
     * A write failure here prints its stack trace, and the packet is still sent after the catch.
     */
    public void sendPurchase(byte neededMoney) {
        Packet myPacket = new Packet(75);

        try {
            myPacket.writer().writeByte(neededMoney);
        } catch (IOException e) {

            e.printStackTrace();
        }
        sender.send(myPacket);
        myPacket.cleanup();
        myPacket = null;
    }

    public void sendShotPositions(byte nShoot, int[] xx, int[] yy) {
        Packet myPacket = new Packet(79);
        try {
            // The count goes first, then nShoot x/y int pairs, so xx and yy each need at least
            // nShoot entries. A negative nShoot is written, but the loop runs zero times. A short
            // array throws inside the try and is caught, so nShoot 3 with two entries sends count
            // 3 and only two pairs.
            myPacket.writer().writeByte(nShoot);
            for (int i = 0; i < nShoot; i++) {
                MathUtil.log("x= " + xx[i]);

                myPacket.writer().writeInt(xx[i]);
                myPacket.writer().writeInt(yy[i]);


            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        sender.send(myPacket);
        myPacket.cleanup();


    }

    public void sendMove(short keyDir, short firePhase) {

        // Nothing is built or sent while sendDisabled is set, and the caller gets no signal that
        // the move was dropped.
        if (GameState.sendDisabled) {
            return;
        }
        Packet myPacket = new Packet(21);
        try {
            myPacket.writer().writeShort(keyDir);
            myPacket.writer().writeShort(firePhase);

        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("GUI MOVE: ");
    }

    /**
     * Layout is bull, xst, yst, cIdx and force1, then force2 only when
     * GunRules.usesSecondForce(bull) returns true, then nShoot. The receiver must apply the same
     * test to find where nShoot starts.
     */
    public void sendFire(byte bull, short xst, short yst, short cIdx, byte force1, byte force2, byte nShoot) {
        if (GameState.sendDisabled) {
            return;
        }

        Packet myPacket = new Packet(22);
        try {
            myPacket.writer().writeByte(bull);
            myPacket.writer().writeShort(xst);
            myPacket.writer().writeShort(yst);
            myPacket.writer().writeShort(cIdx);
            myPacket.writer().writeByte(force1);
            if (game.coreLG.GunRules.usesSecondForce(bull)) {
                myPacket.writer().writeByte(force2);
            }

            myPacket.writer().writeByte(nShoot);

        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("SendWait_Fire bull: " + bull + " nShoot: " + nShoot + " force2= " + force2);

    }

    /**
     * Three sections go out in order. The first is nShoot records of four shorts each. The second
     * is number records, each a player id byte and two shorts. The third is a count and an x/y
     * pair for each board player. Each argument array must hold at least as many entries as its
     * count. A shortfall is caught at the bottom, and the partly filled packet is still sent.
     */
    public void sendShootResult(byte nShoot, int[] xLast, int[] yLast, int[] angle, int[] bom, byte number, int[] idPlayer, int[] xPlayer, int[] yPlayer) {

        if (GameState.sendDisabled) {
            return;
        }
        MathUtil.log("SHOOT RESULT");
        Packet myPacket = new Packet(23);

        try {
            myPacket.writer().writeByte(nShoot);
            for (int i = 0; i < nShoot; i++) {
                myPacket.writer().writeShort(xLast[i]);
                myPacket.writer().writeShort(yLast[i]);
                myPacket.writer().writeShort(angle[i]);
                myPacket.writer().writeShort(bom[i]);

                MathUtil.log("XLast= " + xLast[i] + " YLast= " + yLast[i] + "nBum= " + nShoot);

            }

            myPacket.writer().writeByte(number);
            for (int i = 0; i < number; i++) {
                myPacket.writer().writeByte(idPlayer[i]);

                myPacket.writer().writeShort(xPlayer[i]);

                myPacket.writer().writeShort(yPlayer[i]);
                MathUtil.log("x player fall" + i + "= " + xPlayer[i] + " y player fall" + i + "= " + yPlayer[i]);
            }

            // The length is narrowed to a byte, so more than 127 players wraps negative. For
            // example, 200 becomes -56, and the loop below then writes no positions.
            byte size = (byte) BoardState.players.length;
            MathUtil.log("size= " + size);

            // The same narrowed size is written and used as the loop bound, so the count always
            // matches the number of pairs written.
            myPacket.writer().writeByte(size);
            // xPositions and yPositions must hold at least players.length values each.
            for (int i = 0; i < size; i++) {
                myPacket.writer().writeShort(BoardState.xPositions[i]);
                myPacket.writer().writeShort(BoardState.yPositions[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sender.send(myPacket);
        myPacket.cleanup();
    }

    public void sendPosition(short keyDir, short firePhase) {

        if (GameState.sendDisabled) {
            return;
        }
        // Besides sendDisabled, this also stays silent while MoveControl.disabled is true;
        // sendMove does not check that flag.
        if (game.coreLG.MoveControl.disabled == true) {
            return;
        }
        Packet myPacket = new Packet(53);

        try {
            myPacket.writer().writeShort(keyDir);
            myPacket.writer().writeShort(firePhase);

        } catch (Exception e) {
            e.printStackTrace();
        }
        sender.send(myPacket);
        myPacket.cleanup();

    }

    /**
     * Order is the gravity boolean, then the powerUp int.
     */
    public void sendSetOption(boolean gravity, int powerUp) {
        Packet myPacket = new Packet(78);

        try {
            myPacket.writer().writeBoolean(gravity);
            myPacket.writer().writeInt(powerUp);

        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();

    }

    /**
     * No payload; it is dropped while sendDisabled is set, like the other turn actions.
     */
    public void sendSkipTurn() {
        if (GameState.sendDisabled) {
            return;
        }
        Packet myPacket = new Packet(49);
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("Send SkipTurn");
    }

    public void sendUseItem(byte id) {
        if (GameState.sendDisabled) {
            return;
        }
        Packet myPacket = new Packet(26);

        try {
            myPacket.writer().writeByte(id);
        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("SendM UseITEM " + id);
    }

    /**
     * One byte per element with no count in front, so the receiver must know the length some other
     * way. An empty array sends a packet with no payload.
     */
    public void sendChangeGun(int[] array) {
        Packet myPacket = new Packet(68);

        try {
            for (int i = 0; i < array.length; i++) {
                myPacket.writer().writeByte(array[i]);
            }
        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("SendM changeGun " + array.length);
    }

    public void sendChooseGun(byte element) {
        Packet myPacket = new Packet(69);

        try {
            myPacket.writer().writeByte(element);
        } catch (Exception e) {
        }
        sender.send(myPacket);
        myPacket.cleanup();
        MathUtil.log("SendM chooseGun " + element);
    }

    public void sendEndTurn() {
        Packet myPacket = new Packet(71);
        sender.send(myPacket);
        myPacket.cleanup();
    }

    public void sendSelectTeam(int id) {
        Packet myPacket = new Packet(56);

        try {
            myPacket.writer().writeByte(id);
        } catch (Exception e) {
        }
        sender.send(myPacket);
    }

    public void sendSetRound(int round) {
        Packet myPacket = new Packet(34);

        try {
            myPacket.writer().writeInt(round);
        } catch (Exception e) {
        }
        sender.send(myPacket);
    }

    /**
     * Order is username, then password; a write failure still sends whatever was written.
     */
    public void sendRegister(String username, String password) {
        Packet myPacket = new Packet(81);
        try {
            myPacket.writer().writeUTF(username);
            myPacket.writer().writeUTF(password);
        } catch (Exception e) {
        }
        sender.send(myPacket);
    }

    /**
     * The count nItem goes first, then nItem pairs of an item id byte and a money byte; itemIds
     * and money each need at least nItem entries.
     */
    public void sendBuyItems(byte nItem, byte[] itemIds, byte[] money) {
        Packet myPacket = new Packet(72);

        try {
            myPacket.writer().writeByte(nItem);
            for (int i = 0; i < nItem; i++) {
                MathUtil.log("item id= " + itemIds[i]);
                myPacket.writer().writeByte(itemIds[i]);
                myPacket.writer().writeByte(money[i]);
                // Logged once per item, inside the loop.
                MathUtil.log("SendM_Mua_Item :  nItem: " + nItem);
            }
        } catch (Exception e) {
        }
        sender.send(myPacket);

    }

    public void sendBuyGun(byte id) {
        Packet myPacket = new Packet(74);

        try {
            myPacket.writer().writeByte(id);
        } catch (Exception e) {
        }
        sender.send(myPacket);
        MathUtil.log("SendM BuyGun " + id);
    }

    /**
     * Has an empty body; the static initializer calls it after regClass.
     */
    public static void cinitclone() {
    }

    public static void clears() {
        // Only the cached reference is cleared. The next getInstance builds a fresh instance with
        // sender unset, while references already held elsewhere keep the old object and its
        // Connection.
        instance=null;
    }

}
