/*
 * Empty class; it declares no fields or methods and adds no behaviour.
 */
package com.huawei.hiai.asr;

public class RecognizerIntent {

}
