package com.tortatix.easdk_base.util;

/**
 * Tests whether a class can be loaded by name. Returns false only for ClassNotFoundException; any
 * other exception is logged and still yields true.
 */
public class PreconditionCheck {

    /**
     * 检查是否依赖相关的库
     * @param className 类名
     */
 public static boolean checkClassExists(String className){
     try {
         Class.forName(className);
     } catch (ClassNotFoundException e) {
         Logger.logError("-PreconditionCheck-class not exist : " + className + e.getMessage());
         return false;
     }catch (Exception e){
         Logger.logError("-PreconditionCheck-checkDependency error : " + e.getMessage());
     }
     return true;
 }

}
