/*
 * Talks to the server over raw sockets at Util.url, using a new thread for each call.
 * PostShortSocket opens a socket on Util.post2, sends the encrypted request and half-closes the
 * socket. It reads to end of stream and hands the decompressed reply to its handler.
 * PostLongSocket keeps a socket on Util.post open and passes each complete compressed message to
 * the most recently given long handler. This continues until the stream ends or closeSocket closes
 * the socket, and handlers are called on these worker threads.
 */
package com.example.zhangle.keightsys_s.manager;

import com.example.zhangle.keightsys_s.Utils.Util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class MySocketManager {

    private static MySocketManager instance;

    private Socket Shortsocket;
    private Socket Longsocket;
    MyLongSocketHandler myLongSocketHandler;
    MyShortSocketHandler myShortSocketHandler;
    public static MySocketManager getInstance(){
        if (instance==null){
            instance=new MySocketManager();
        }
        return  instance;
    };

    public  void PostShortSocket(final String data,final MyShortSocketHandler handler){
        myShortSocketHandler=handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 每个请求用自己的 socket 和 handler，同时发出的两个请求互不干扰
                    Socket Shortsocket=new Socket(Util.url,Util.post2);
                    if(Shortsocket.isConnected()){
                        PrintWriter out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(Shortsocket
                                        .getOutputStream())), true);
                        out.write(Util.enCrypto(data));
                        out.flush();
                        // Half-closing tells the server the request is complete, while the socket
                        // stays open to read the reply.
                        Shortsocket.shutdownOutput();

                    }

                    // A null reply means tobyteArray has already reported faild, so success is
                    // skipped and the handler hears of the error once.
                    byte[] reply=tobyteArray(Shortsocket,handler);
                    if(reply!=null&&handler!=null){
                        handler.success(Util.uncompressToString(reply));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.faild("socket通信出异常了");
                    }

                }


            }
        }).start();
    }
    /**
     * 读完短连接的回复；读取出错时已报 faild，返回 null
     */
    public byte[] tobyteArray(Socket Shortsocket,MyShortSocketHandler myShortSocketHandler){
        ByteArrayOutputStream output =new ByteArrayOutputStream();
        try{
            InputStream in =Shortsocket.getInputStream();
            byte[] b =new byte[1024];
            int len =0;
            // Collects bytes until the server closes its side, at which point read returns -1.
            while ((len=in.read(b))>=0){
                output.write(b,0,len);
            }

        }catch (Exception e){
            e.printStackTrace();
            if(myShortSocketHandler!=null){
                myShortSocketHandler.faild("socket通信出异常了！");
            }
            return null;
        }finally {
            try{
                // The socket is closed on every path, so callers never close it themselves.
                Shortsocket.close();
            }catch (IOException e){
                e.printStackTrace();
            }

        }
        return  output.toByteArray();
    }

    public void PostLongSocket(final String data,final MyLongSocketHandler handler){

        // Stored in the field, so a later PostLongSocket call also redirects messages from a
        // still-running reader to the new handler.
        myLongSocketHandler=handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Longsocket=new Socket(Util.url,Util.post);
                    if(Longsocket.isConnected()){
                        PrintWriter out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(Longsocket
                                        .getOutputStream())), true);
                        out.write(Util.enCrypto(data));
                        // Output stays open because the connection is kept for further messages.
                        out.flush();
                    }

                    ByteArrayOutputStream output =new ByteArrayOutputStream();
                    while(true){
                        InputStream in =Longsocket.getInputStream();
                        byte[] b =new byte[1024];
                        // 每次读取一块数据，拼成一条完整的压缩消息后再回调
                        int len =in.read(b);
                        if(len<0){
                            throw new EOFException("长连接已被服务器关闭");
                        }
                        output.write(b,0,len);
                        String message;
                        try{
                            // Tries to decompress all bytes gathered so far. For example, a
                            // message split over three reads throws EOFException twice and
                            // succeeds on the third read; the buffer is then cleared for the next
                            // message.
                            message=Util.uncompressToString(output.toByteArray());
                        }catch (EOFException e){
                            continue;//消息还没有收全
                        }
                        output.reset();
                        if(myLongSocketHandler!=null){
                            myLongSocketHandler.success(message);


                        }

                    }


                }catch (Exception e){
                    e.printStackTrace();
                    // Errors are reported only while Util.isRunning is true; this includes the end
                    // of stream and a close through closeSocket.
                    if(Util.isRunning){
                        if(myLongSocketHandler!=null){
                            myLongSocketHandler.faild("socket通信出异常了！");
                        }
                    }

                }
            }
        }).start();

    }

    /**
     * Closing the socket makes the reader thread's blocked read throw, which ends its loop;
     * PostLongSocket must have created the socket first.
     */
    public void  closeSocket(){
        try {
            Longsocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks arrive on the socket worker thread, not on the UI thread.
     */
    public interface  MyLongSocketHandler{
       public void success(String result);
       public void faild(String result);
    }
    public interface  MyShortSocketHandler{
        public void success(String result);
        public void faild(String result);
    }
}
