/*
 * Builds outgoing 'T' frames from a command name and parameter bytes, and registers the caller's
 * analyzer for the reply. A start call wraps the analyzer in an AnalyzeStrategy and sets it on the
 * shared CommandReceiver. It then builds a SendCommand, serializes it with
 * convertCommandToBytesToSend and passes the buffer to sendCommand. Subclasses supply the
 * transport by overriding sendCommand, and they supply their own start().
 */
package com.zendanor.dmaudysseylibprivate.command;

import com.zendanor.dmaudysseylibprivate.command.analyze.AnalyzeStrategy;
import com.zendanor.dmaudysseylibprivate.command.analyze.Analyzer;

import java.nio.ByteBuffer;
import java.util.Random;

public abstract class CommandSender {
    private final String TAG = getClass().getName();
    /**
     * Does nothing by default; a subclass must override it for a frame to leave the process.
     */
    protected void sendCommand(ByteBuffer bytes) {
    }
    protected abstract String makeParameter();

    /**
     * Frame layout: header, size high, size low, current seq, last seq, name, cipher key, param
     * size high, param size low, parameters, checksum. For example, "GET_AVRINF" with no
     * parameters gives 10 + 0 + 9 = 19 bytes.
     */
    protected ByteBuffer convertCommandToBytesToSend(SendCommand command) {
        byte[] header = {(byte) command.getHeader()};

        byte[] commandName = command.getCommandName().getBytes();

        // A random key byte is always written into the frame, even when the parameters are left
        // unchanged.
        final byte[] cipherKey = new byte[1];
        Random random = new Random();
        random.nextBytes(cipherKey);

        byte[] parameter;
        if(command.isEncrypted()) {
            parameter = encryptData(command.getParameter(), cipherKey[0]);
        } else {
            parameter = command.getParameter();
        }

        // Lengths are split big-endian into two bytes, e.g. 300 becomes 0x01 and 0x2C.
        byte[] paramSizeHigh = CommandUtil.convertIntTo1ByteArr((parameter.length >> 8) & 0xFF);
        byte[] paramSizeLow = CommandUtil.convertIntTo1ByteArr(parameter.length & 0xFF);
        byte[] checkSum = CommandUtil.convertIntTo1ByteArr(0);

        byte[] currentSeqNumber = CommandUtil.convertIntTo1ByteArr(command.getCurrentSequenceNumber());
        byte[] lastSeqNumber = CommandUtil.convertIntTo1ByteArr(command.getLastSequenceNumber());

        // data1 and data2 are never written into the frame. Their two counted bytes balance the
        // two size bytes, which are written but not counted, so the puts fill the buffer exactly.
        byte[] data1 = CommandUtil.convertIntTo1ByteArr(0);
        byte[] data2 = CommandUtil.convertIntTo1ByteArr(0);

        int size = 0;
        size += header.length;
        size += commandName.length;
        size += 1;  // cipherKey
        size += paramSizeHigh.length;
        size += paramSizeLow.length;
        size += parameter.length;
        size += checkSum.length;
        size += currentSeqNumber.length;
        size += lastSeqNumber.length;
        size += data1.length;
        size += data2.length;

        byte[] sizeArr = CommandUtil.convertIntTo1ByteArr((size >> 8) & 0xFF);
        byte[] sizeArrLow = CommandUtil.convertIntTo1ByteArr(size & 0xFF);

        // The buffer is returned unflipped, so its position equals its capacity after the checksum
        // is put.
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.put(header);
        bb.put(sizeArr);
        bb.put(sizeArrLow);
        bb.put(currentSeqNumber);
        bb.put(lastSeqNumber);
        bb.put(commandName);
        bb.put(cipherKey);
        bb.put(paramSizeHigh);
        bb.put(paramSizeLow);
        bb.put(parameter);
        // The checksum is computed while its own slot is still zero, so it covers every earlier
        // byte of the frame.
        bb.put(calcCheckSum(bb));

        return bb;
    }

    /**
     * Adds all bytes as signed values and keeps the low 8 bits. This equals the unsigned sum
     * modulo 256, e.g. bytes 0x54 and 0xFF sum to 0x53.
     */
    private byte[] calcCheckSum(ByteBuffer bb) {

        int size = bb.capacity();
        byte[] arr = new byte[size];
        int totalSize = 0;
        for (int i = 0; i < size; ++i) {
            totalSize = totalSize + bb.get(i);
        }

        byte[] checkSum = new byte[1];
        checkSum = CommandUtil.convertIntTo1ByteArr(totalSize & 0xFF);
        return checkSum;
    }

    /**
     * The parameter string is encoded with the platform default charset, and the sequence numbers
     * stay at 0.
     */
    public void start(String commandName, String param, Analyzer analyzer) {

        AnalyzeStrategy strategy = new AnalyzeStrategy(analyzer);
        CommandReceiver.getInstance().setAnalyzeStrategy(strategy);

        String parameter = param;
        byte[] bytes = parameter.getBytes();
        SendCommand sendCommand = new SendCommand(commandName, bytes);
        CommandSender commandSender = this;
        ByteBuffer bb = commandSender.convertCommandToBytesToSend(sendCommand); 
        commandSender.sendCommand(bb);
    }

    /**
     * Sets both sequence numbers, which are written as single bytes, so each is kept modulo 256.
     */
    public void start(String commandName, byte[] param, int currentNum, int lastNum, Analyzer analyzer) {

        AnalyzeStrategy strategy = new AnalyzeStrategy(analyzer);
        CommandReceiver.getInstance().setAnalyzeStrategy(strategy);

        byte[] parameter = param;
        SendCommand sendCommand = new SendCommand(commandName, parameter);
        sendCommand.setCurrentSequenceNumber(currentNum);
        sendCommand.setLastSequenceNumber(lastNum);
        CommandSender commandSender = this;
        ByteBuffer bb = commandSender.convertCommandToBytesToSend(sendCommand); 
        commandSender.sendCommand(bb);
    }

    public abstract void start();

    private byte[] encryptData(byte[] parameter, byte cipherKey) {
        return parameter;
    }

}
