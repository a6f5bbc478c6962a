package com.example.zhangle.keightsys_s.manager;

import com.example.zhangle.keightsys_s.Utils.Util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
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

                    Shortsocket=new Socket(Util.url,Util.post2);
                    if(Shortsocket.isConnected()){
                        PrintWriter out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(Shortsocket
                                        .getOutputStream())), true);
                        out.write(Util.enCrypto(data));
                        out.flush();
                        Shortsocket.shutdownOutput();

                    }

                    if(myShortSocketHandler!=null){
                        myShortSocketHandler.success(Util.uncompressToString(tobyteArray()));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    if(myShortSocketHandler!=null){
                        myShortSocketHandler.faild("socket通信出异常了");
                    }

                }


            }
        }).start();
    }
    public byte[] tobyteArray(){
        ByteArrayOutputStream output =new ByteArrayOutputStream();
        try{
            InputStream in =Shortsocket.getInputStream();
            byte[] b =new byte[1024];
            int sum =0;
            while ((sum=in.read(b))>=0){
                output.write(b,0,sum);
            }

        }catch (Exception e){
            e.printStackTrace();
            if(myShortSocketHandler!=null){
                myShortSocketHandler.faild("socket通信出异常了！");
            }

        }finally {
            try{
                Shortsocket.close();
            }catch (IOException e){
                e.printStackTrace();
            }

        }
        return  output.toByteArray();
    }

    public void PostLongSocket(final String data,final MyLongSocketHandler handler){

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
                        out.flush();
                    }

                    while(true){
                        InputStream in =Longsocket.getInputStream();
                        ByteArrayOutputStream output =new ByteArrayOutputStream();
                        byte[] b =new byte[1024];
                        // 每次只读取一块数据并回调
                        int sum =in.read(b);
                        if(sum>=0){
                            output.write(b,0,sum);
                        }
                        if(myLongSocketHandler!=null){
                            myLongSocketHandler.success(Util.uncompressToString(output.toByteArray()));


                        }
                        output.flush();
                        output.close();

                    }


                }catch (Exception e){
                    e.printStackTrace();
                    if(Util.isRunning){
                        if(myLongSocketHandler!=null){
                            myLongSocketHandler.faild("socket通信出异常了！");
                        }
                    }

                }
            }
        }).start();

    }

    public void  closeSocket(){
        try {
            Longsocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface  MyLongSocketHandler{
       public void success(String result);
       public void faild(String result);
    }
    public interface  MyShortSocketHandler{
        public void success(String result);
        public void faild(String result);
    }
}
