/*
 * Runs a word search off the UI thread. doInBackground cleans the letter string and counts its
 * stars, then getAllMatchingWords visits each distinct letter once. getAllMatchingWordsporLetra
 * maps that letter to one raw word list, and getMatchingWords streams the list, keeping words that
 * pass isValidWord. The fields palabra, numAsteriscos and validWords are shared by these steps and
 * changed during the walk, and validWords is only created inside getAllMatchingWords, so it must
 * run before any list is read. onPostExecute then hands the collected set to MainActivity2 on the
 * UI thread.
 */
package com.bellavo.imagenes.palabra;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * Background search for dictionary words of a wanted length that can be built from the given
 * letters, where each '*' counts as one free letter. parametros[0] holds the letters and
 * parametros[1] the length offset; the result goes to MainActivity2 through validWords, not
 * through the returned string.
 */
public class tareaGenerar extends AsyncTask<String,Void, String> {
    /**
     * Letter string being searched; the wildcard pass rewrites it with each trial letter and then
     * restores it, and isValidWord reads it.
     */
    String palabra;
    int largopalabra=0;
    int largopalabraDeseado=0;
    /**
     * Count of '*' in the input; the wildcard pass lowers it by one, and isValidWord treats what
     * remains as the number of word letters allowed to match nothing.
     */
    int numAsteriscos=0;
    Resources myResource ;
    char[] searchedLetters;
    /**
     * Result set, built fresh by getAllMatchingWords; being a HashSet, a word reached through
     * several lists or trial letters is stored once.
     */
    public HashSet<String> validWords;
    Thread h1, h2;


    @Override
    protected String doInBackground(String...parametros){
        // Spaces are stripped so they never count toward the length or get matched.
        palabra=parametros[0].replace(" ","");

        for(int x = 0; x<palabra.length();x++){
            if(palabra.charAt(x)=='*'){
                numAsteriscos++;
            }
        }
        // Stars are moved to the end of palabra. With three or more, palabra keeps no '*', so no
        // substitution pass runs, yet numAsteriscos still counts every one, and isValidWord allows
        // that many unmatched letters.
        palabra=palabra.replace("*","");
        if(numAsteriscos==1){
            palabra= palabra+"*";
        }
        if(numAsteriscos==2){
            palabra= palabra+"**";
        }


        // Resources come from the activity's static instance, so that instance must be set before
        // the task starts.
        myResource = MainActivity2.currentInstance.getResources();
        largopalabra=palabra.length();
        // The chosen length is offset by three, e.g. parametros[1] = "4" asks for seven-letter
        // words; a non-numeric value makes parseInt throw NumberFormatException, which nothing
        // here catches.
        largopalabraDeseado =Integer.parseInt(parametros[1])+3;
        getAllMatchingWords();

        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        // Runs on the UI thread after the search and passes the set itself, including the error
        // marker if a read failed.
        MainActivity2.currentInstance.finBusca(validWords);


    }

    private void getAllMatchingWords(){

        String palabraAux;

        // Local list of letters already searched, shadowing the field of the same name; slots fill
        // left to right, so the first '\0' met marks where the next new letter goes.
        char[] searchedLetters= new char[largopalabra];
        validWords = new HashSet<>();
        for (int i = 0; i < largopalabra; ++i) {
            searchedLetters[i] = '\0';
        }

        // Each distinct letter triggers one lookup, e.g. "CASA" searches C, A and S, reading the A
        // list once although A appears twice.
        for(int i = 0; i < largopalabra; ++i) {
            char letter = palabra.charAt(i);
            boolean searchedLetterAlready = false;
            for (int j = 0; j < largopalabra; ++j) {
                if (searchedLetters[j]==letter) {
                    searchedLetterAlready = true;
                    break;
                }
                if (searchedLetters[j]=='\0') {
                    searchedLetters[j] = letter;
                    break;
                }
            }

            if(!searchedLetterAlready) {

                if (letter == '*') {
                    // Wildcard: try every letter in its place
                    palabraAux = palabra;
                    // replace swaps every '*' in palabraAux, so with "**" both stars get the same
                    // trial letter while numAsteriscos drops by only one; the second '*' was
                    // already recorded above and is skipped, leaving one free letter for
                    // isValidWord. The counter is not restored after this branch.
                    numAsteriscos--;

                    palabra = palabraAux.replace('*', 'A');
                    getAllMatchingWordsporLetra('A');
                    palabra = palabraAux.replace('*', 'B');
                    getAllMatchingWordsporLetra('B');
                    palabra = palabraAux.replace('*', 'C');
                    getAllMatchingWordsporLetra('C');
                    palabra = palabraAux.replace('*', 'D');
                    getAllMatchingWordsporLetra('D');
                    palabra = palabraAux.replace('*', 'E');
                    getAllMatchingWordsporLetra('E');
                    palabra = palabraAux.replace('*', 'F');
                    getAllMatchingWordsporLetra('F');
                    palabra = palabraAux.replace('*', 'G');
                    getAllMatchingWordsporLetra('G');
                    palabra = palabraAux.replace('*', 'H');
                    getAllMatchingWordsporLetra('H');
                    palabra = palabraAux.replace('*', 'I');
                    getAllMatchingWordsporLetra('I');
                    palabra = palabraAux.replace('*', 'J');
                    getAllMatchingWordsporLetra('J');
                    palabra = palabraAux.replace('*', 'L');
                    getAllMatchingWordsporLetra('L');
                    palabra = palabraAux.replace('*', 'M');
                    getAllMatchingWordsporLetra('M');
                    palabra = palabraAux.replace('*', 'N');
                    getAllMatchingWordsporLetra('N');
                    palabra = palabraAux.replace('*', 'Ñ');
                    getAllMatchingWordsporLetra('Ñ');
                    palabra = palabraAux.replace('*', 'O');
                    getAllMatchingWordsporLetra('O');
                    palabra = palabraAux.replace('*', 'P');
                    getAllMatchingWordsporLetra('P');
                    palabra = palabraAux.replace('*', 'Q');
                    getAllMatchingWordsporLetra('Q');
                    palabra = palabraAux.replace('*', 'R');
                    getAllMatchingWordsporLetra('R');
                    palabra = palabraAux.replace('*', 'S');
                    getAllMatchingWordsporLetra('S');
                    palabra = palabraAux.replace('*', 'T');
                    getAllMatchingWordsporLetra('T');
                    palabra = palabraAux.replace('*', 'U');
                    getAllMatchingWordsporLetra('U');
                    palabra = palabraAux.replace('*', 'V');
                    getAllMatchingWordsporLetra('V');
                    palabra = palabraAux.replace('*', 'K');
                    getAllMatchingWordsporLetra('K');
                    palabra = palabraAux.replace('*', 'W');
                    getAllMatchingWordsporLetra('W');
                    palabra = palabraAux.replace('*', 'X');
                    getAllMatchingWordsporLetra('X');
                    palabra = palabraAux.replace('*', 'Y');
                    getAllMatchingWordsporLetra('Y');
                    palabra = palabraAux.replace('*', 'Z');
                    getAllMatchingWordsporLetra('Z');
                    // Restores the starred string; the stars sit at the end of palabra, so the
                    // star is the last distinct letter visited.
                    palabra = palabraAux;
                } else {
                    getAllMatchingWordsporLetra(letter);
                }
            }
        }

    }

    private void getAllMatchingWordsporLetra(char letra) {
        // Characters without a case, such as digits or lowercase letters, select no list and add
        // nothing.
        switch (letra) {
            case 'A':
                getMatchingWords(R.raw.a_cast);
                break;
            case 'B':
                getMatchingWords(R.raw.b_cast);
                break;
            case 'C':
                getMatchingWords(R.raw.c_cast);
                break;
            case 'D':
                getMatchingWords(R.raw.d_cast);
                break;
            case 'E':
                getMatchingWords(R.raw.e_cast);
                break;
            case 'F':
                getMatchingWords(R.raw.f_cast);
                break;
            case 'G':
                getMatchingWords(R.raw.g_cast);
                break;
            case 'H':
                getMatchingWords(R.raw.h_cast);
                break;
            case 'I':
                getMatchingWords(R.raw.i_cast);
                break;
            case 'J':
                getMatchingWords(R.raw.j_cast);
                break;
            case 'K':
                getMatchingWords(R.raw.k_cast);
                break;
            case 'L':
                getMatchingWords(R.raw.l_cast);
                break;
            case 'M':
                getMatchingWords(R.raw.m_cast);
                break;
            case 'N':
                getMatchingWords(R.raw.n_cast);
                break;
            case 'Ñ':
                getMatchingWords(R.raw.enie_cast);
                break;
            case 'O':
                getMatchingWords(R.raw.o_cast);
                break;
            case 'P':
                getMatchingWords(R.raw.p_cast);
                break;
            case 'Q':
                getMatchingWords(R.raw.q_cast);
                break;
            case 'R':
                getMatchingWords(R.raw.r_cast);
                break;
            case 'S':
                getMatchingWords(R.raw.s_cast);
                break;
            case 'T':
                getMatchingWords(R.raw.t_cast);
                break;
            case 'U':
                getMatchingWords(R.raw.u_cast);
                break;
            case 'V':
                getMatchingWords(R.raw.v_cast);
                break;
            case 'W':
                getMatchingWords(R.raw.w_cast);
                break;
            case 'X':
                getMatchingWords(R.raw.x_cast);
                break;
            case 'Y':
                getMatchingWords(R.raw.y_cast);
                break;
            case 'Z':
                getMatchingWords(R.raw.z_cast);
                break;

        }
    }


    private void getMatchingWords(int dictionary)  {

        // Each call opens the resource anew; InputStreamReader without a charset decodes with the
        // platform default, and the reader buffers 8192 chars.
        InputStream is = myResource.openRawResource(dictionary);
        BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
        String word;

        try {
            // Dictionary is sorted by length; stop once words get longer than wanted
            while ((word=rd.readLine())!= null){
                // Length is checked first, so isValidWord only runs on words of the wanted size.
                if(word.length()==largopalabraDeseado && isValidWord(word)) {

                    validWords.add(word);
                }
                if(word.length()>largopalabraDeseado){

                    break;
                }

            }

        } catch (IOException e) {
            e.printStackTrace();

            // The marker string goes into the result set, so it reaches finBusca like a found
            // word.
            validWords.add("ERROR GORDO");
            // The search runs off the UI thread, which has no Looper for a Toast.
            MainActivity2.currentInstance.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity2.currentInstance, "ERROR GORDO IOEXCEPTION", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            // Closing in finally releases the stream whether the loop ended, broke early or threw.
            try { is.close(); } catch (IOException ignored) { }
        }

    }


    private boolean isValidWord(String word){

        // Working copies: the wildcard budget, and a fresh array from toCharArray, so marking used
        // letters never changes palabra.
        int numComodines=numAsteriscos;
        char[] wordArray = word.toCharArray();
        int largow= word.length();
        char[] palabraArray = palabra.toCharArray();
        boolean hallado=false;

        for(int j=0;j<largow;++j){
                // Finds the first unused letter equal to wordArray[j] and overwrites it with '0',
                // so one typed letter fills only one position. Example with palabra "ROMA": "AMOR"
                // uses all four; "ROMO" finds no second O, needs a wildcard, and with none left is
                // rejected.
                for(int i=0; i<largopalabra; i++){
                 if(wordArray[j]==palabraArray[i]){
                     hallado=true;
                     palabraArray[i]='0';
                     break;
                 }
                }

                // A star still in palabra never equals a word letter, so it is paid for here: with
                // "ROM*" and one wildcard, "ROMA" spends the wildcard on A and passes.
                if (!hallado) {
                    numComodines = numComodines - 1;
                    if (numComodines < 0) {

                        return false;
                    }
                } else{
                        // hallado is declared outside both loops, so it must be reset before the
                        // next word letter.
                        hallado=false;
                }
            }

        // Reaching the end means every word letter was matched or covered; leftover input letters
        // don't matter.
        return true;
        }


    }
