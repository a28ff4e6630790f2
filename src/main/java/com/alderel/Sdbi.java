/*
 * Encrypts and decrypts byte arrays with a 64-bit block cipher built from XOR, addition modulo
 * 2^16 and multiplication modulo 65537 on 16-bit words. Encryption pads the message, expands the
 * key with genEnckey and runs each 8-byte block through cip. Decryption inverts that table with
 * genDeckey, reuses cip, then strips the padding.
 */
package com.alderel;

public class Sdbi {
	private final int MAX_IM = 65537;
	private final int MAX_TEXT_LEN	= 2048;
	private final int MAX_BLOCK_LEN = 4096;
	private int outZeroLength=0;

	// byte[]转short[]
	public short[] byte2short(byte[] inData)
	{
		int i, j, k;
		j = inData.length/2;
		short[] outData = new short[j];
		k=0;
		for (i=0; i<j; i++)
		{
			// Big-endian pairs: the low byte is masked so its sign does not spread into the high
			// half, and an odd trailing byte is dropped.
			outData[i]=(short)((inData[k]<<8)+(inData[k+1]&0xFF));
			k+=2;
		}
	    return outData;
	}	

	// short[]转byte[]
	public byte[] short2byte(short[] inData)
	{
		int i, j, k;
		j=inData.length;
		byte[] outData = new byte[2*j];
		k=0;
		for(i=0; i<j; i++)
		{
			outData[k++] = (byte)((inData[i]&0xFFFF)>>>8);
			outData[k++] = (byte)inData[i];
		}	
		return outData;
	}	

	/* 根据加密密钥产生解密密钥 */
	byte[] genDeckey(byte[] encKey)
	{
		int i;
		short []t_dekey_array=new short[64],t_enkey_array;
		int point=0;
		t_enkey_array=byte2short(encKey);
		/* 第一轮的解密密钥 */
		point+=46;
		// Undoes the encryption output step: inverses of multiplicative subkeys 48 and 51,
		// negations of additive subkeys 49 and 50, then the last round's two mixing keys.
		t_dekey_array[0]=inv(t_enkey_array[48]);
		t_dekey_array[1]=(short)-t_enkey_array[49];
		t_dekey_array[2]=(short)-t_enkey_array[50];
		t_dekey_array[3]=inv(t_enkey_array[51]);
		t_dekey_array[4]=t_enkey_array[point];
		t_dekey_array[5]=t_enkey_array[47];
		/* 第 2 - 8 轮的解密密钥 */
		point-=6;
		// Walks the encryption rounds backward, with point going 40, 34, ..., 4. Each round's two
		// additive subkeys are swapped because cip exchanges the middle words between rounds, and
		// indexes 52 to 63 stay zero.
		for(i=6; i<48; i++)
		{
			t_dekey_array[i]=inv(t_enkey_array[point+2]);
			t_dekey_array[++i]=(short)-t_enkey_array[point+4];
			t_dekey_array[++i]=(short)-t_enkey_array[point+3];
			t_dekey_array[++i]=inv(t_enkey_array[point+5]);
			t_dekey_array[++i]=t_enkey_array[point];
			t_dekey_array[++i]=t_enkey_array[point+1];
			if(i!=47)
				point-=6;
		}
		/* 第 9 轮的解密密钥 */
		t_dekey_array[i]=inv(t_enkey_array[0]);
		t_dekey_array[++i]=(short)-t_enkey_array[1];
		t_dekey_array[++i]=(short)-t_enkey_array[2];
		t_dekey_array[++i]=inv(t_enkey_array[3]);
		return short2byte(t_dekey_array);
	}

	/**
	 * Keeps the first 16 key bytes as eight words, then adds six groups of eight, each the
	 * previous group rotated left by 25 bits; cip reads 52 of the 56 words.
	 */
	byte[] genEnckey(byte[] inkey)
	{
		int i;
		short [] t_enkey_array=new short[56];
		short [] t_inkey=byte2short(inkey);

		for(i=0; i<8; i++)
		{
			t_enkey_array[i]=t_inkey[i];
		}
		short [] p=t_enkey_array;
		int point=0;
		for(i=8; i<50;)
		{
			// Word i takes the low 7 bits of word i+1 shifted up by 9 and the top 9 bits of word
			// i+2, a 16+9 bit rotation; the last two lines wrap round to words 0 and 1.
			p[i++]=(short)((p[point+1]<<9)|(p[point+2]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+2]<<9)|(p[point+3]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+3]<<9)|(p[point+4]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+4]<<9)|(p[point+5]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+5]<<9)|(p[point+6]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+6]<<9)|(p[point+7]&0xFFFF)>>>7);
			p[i++]=(short)((p[point+7]<<9)|(p[point]&0xFFFF)>>>7);
			p[i++]=(short)((p[point]<<9)|(p[point+1]&0xFFFF)>>>7);
			point+=8;
		}
		return short2byte(t_enkey_array);
	}

	/**
	 * Extended Euclid modulo 65537, tracking only the input's coefficient. For 2: remainder 1
	 * gives b2 = -32768, then a division leaves no remainder, and adding 65537 gives 32769, since
	 * 2 * 32769 ≡ 1. Zero maps to zero, as 65536 is its own inverse.
	 */
	short inv(short xin)
	{
		int y1;
		if(xin==0)
			y1=0;
		else
		{
			int n1=MAX_IM;
			int n2=xin&0xFFFF;
			int b1=0,b2=1;
			int r,q,t;
			while(true)
			{
				r=n1%n2;
				q=n1/n2;
				if(r==0)
				{
					if(b2<0)
						b2+=MAX_IM;
					break;
				}
				else
				{
					n1=n2; 
					n2=r; 		
					t=b2;	
					b2=b1-q*b2; 
					b1=t;
				}
			}
			y1=b2;
		}
		return (short)y1;
	}

	/**
	 * Multiplies modulo 65537 with 0 meaning 65536, so when a is 0 the product is -b, written 1 -
	 * b in 16 bits.
	 */
	short mul(short a, short b)
	{
		short x;
		if(a==0)
			x=(short)(1-(b&0xFFFF));
		else if(b==0)
			x=(short)(1-(a&0xFFFF));
		else
		{
			// The product may overflow int, but its bits stay correct for the unsigned shift. Low
			// minus high, plus one on borrow, is the remainder because 2^16 ≡ -1.
			int lx=((a&0xFFFF)*(b&0xFFFF));
			short low16=(short)(lx&0xFFFF);
			short high16=(short)(lx>>>16);
			x=(short)((low16&0xFFFF)-(high16&0xFFFF));
			if((low16&0xFFFF)<(high16&0xFFFF))
				x++;
		}
		return x;
	}

	/**
	 * Eight rounds of six subkeys plus an output step; needs 8 input bytes and 104 key bytes.
	 */
	byte[] cip(byte[] indata, byte[]key)
	{
		int 	i;
		short[] t_outdata=new short[4],t_indata,t_key;
		t_indata=byte2short(indata);
		t_key=byte2short(key);
		int point=0;
		short x1,x2,x3,x4,x5,t1,t2;	
		x1=t_indata[0];
		x2=t_indata[1];
		x3=t_indata[2];
		x4=t_indata[3];
		/* 数据加密 */
		for(i=0; i<8; i++)
		{
			x1=mul(x1,t_key[point]);
			x2+=t_key[point+1];
			x3+=t_key[point+2];
			x4=mul(x4,t_key[point+3]);
			x5=(short)(x1^x3);
			t2=mul(x5,t_key[point+4]);
			t1=(short)((x2^x4)+t2);
			t1=mul(t1,t_key[point+5]);
			t2+=t1;
			x1^=t1;
			x4^=t2;
			t2^=x2;
			x2=(short)(x3^t1);
			x3=t2;
			point+=6;
		}
		t_outdata[0]=mul(x1,t_key[point]);
		t_outdata[1]=(short)(t_key[point+1]+x3);
		t_outdata[2]=(short)(t_key[point+2]+x2);
		t_outdata[3]=mul(x4,t_key[point+3]);
		return short2byte(t_outdata);
	}

	byte[] sdbiOneRound(byte[] indata,byte[] key)
	{
		return cip(indata,key);
	}

	/* 获得加密密钥表 */
	byte[] getEncKey(byte[] key)
	{
		return genEnckey(key);
	}

	/* 获得解密密钥表 */
	byte[] getDecKey(byte[] key)
	{
		byte[] g_tempenkey=genEnckey(key);
		return genDeckey(g_tempenkey);
	}

	/**
	 * Always adds 1 to 8 bytes, a 1 followed by zeros: 13 bytes get 01 00 00 to reach 16, and 16
	 * bytes get a full extra block.
	 */
	byte[] padding(byte[] input)
	{
		int inlength=input.length;
		int sub=inlength%8;
		int padlength=8-sub;
		
		byte[] output=new byte[inlength+padlength];
		byte[] bpad=new byte[padlength];
		bpad[0]=1;
		for (int i=1; i<padlength; i++)
		{
			bpad[i]=0;
		}
		// 拼接原数据与填充
		System.arraycopy(input, 0, output, 0, inlength);
		System.arraycopy(bpad, 0, output, inlength, padlength);
		return output;
	}


	byte[] unpadding(byte[] input) throws Exception
	{
		int inlength=input.length;
		int unlength=0;
    	int i=0;
		// Cuts at the last byte equal to 1 among the final eight; if none of them is 1, decryption
		// is reported as failed.
		for (i=0; i<8; i++){
			unlength=inlength-1;
			if (input[unlength]== 1 )
			{
				break;
			}
			inlength--;
		}
		if (i<8)	{
			byte[] output=new byte[unlength];
			// 去掉填充
			System.arraycopy(input, 0, output, 0, unlength);
			return output;
		}
		else {
			throw new Exception("解密错误");
		}

	}

	/**
	 * Blocks are encrypted independently with one subkey table, so equal plaintext blocks give
	 * equal ciphertext blocks.
	 */
	public byte[] SDBIEncryptData(byte[] msg, byte[] key){
		byte[] ret;
		byte[] m=padding(msg);
		int l=m.length;	
		ret=new byte[l];		

		byte[] sk=getEncKey(key);
		for (int i=0; i<l; i+=8)
		{
			byte[] msg1=new byte[8];
			System.arraycopy(m, i, msg1, 0, 8);
			System.arraycopy(sdbiOneRound(msg1, sk), 0, ret, i, 8);
		}
		return ret;
	}

	public byte[] SDBIDecryptData(byte[] msg, byte[] key) throws Exception{
		byte[] ret;
		// msg length must be a multiple of 8, or the block copy throws.
		int l=msg.length;
		ret=new byte[l];
		byte[] sk=getDecKey(key);
		for (int i=0; i<l; i+=8)
		{
			byte[] msg1=new byte[8];
			System.arraycopy(msg, i, msg1, 0, 8);
			System.arraycopy(sdbiOneRound(msg1, sk), 0, ret, i, 8);
		}
		
		ret=unpadding(ret);
		return ret;
	}


}
