/*
 * Static helpers that write a string to a file and read a file back as one string. Both print
 * exceptions and swallow them instead of throwing.
 */
package com.example.is.utils.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ReadWriteFileUtils {

    /**
     * 将内容写入到制定文件里面
     * @param filePath 目录路径
     * @param fileName 文件名
     * @param data 写入的内容
     */
    public static void writeContentToFile(String filePath,String fileName,String data){
        try{

            File dirs = new File(filePath);
            if (!dirs.exists()) {
                dirs.mkdirs();
            }

            // The path and the name are joined with no separator, so filePath must end in "/":
            // "/a/b/" + "c.txt" gives "/a/b/c.txt".
            File myFile = new File(filePath + fileName);
            // A directory in the file's place is removed first; delete() removes only an empty
            // directory.
            if(myFile.isDirectory()){
                myFile.delete();
            }
            // The file is overwritten rather than appended to, and getBytes below encodes with the
            // platform's default charset.
            FileOutputStream fOut = new FileOutputStream(myFile);
            try {
                fOut.write(data.getBytes());
                fOut.flush();
            } finally {
                fOut.close();
            }
        }catch(Exception e){
            e.printStackTrace();

        }
    }

    /**
     * 通过文件路径读取文件内容
     * @param filePath 文件路径
     * @return 文件内容（各行直接拼接），文件不存在时为空字符串
     */
    public static String readFileContent(String filePath) {
        String result = "";
        String line="";
        String mLine = "";
        File file = new File(filePath);
        try {
            if (file.exists()&&!file.isDirectory()){
                InputStream instream = new FileInputStream(file);
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                //分行读取
                while ((mLine = buffreader.readLine()) != null) {
                    line += mLine;
                }
                instream.close();
                return line;
            }else{
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception occurs, the lines read so far are returned, which is "" when nothing was
        // read.
        return line;
    }



}
